/*
 * Keeps one HikariCP pool per connection string and runs single SQL statements through it. Each
 * execute call first waits out any in-progress shutdown of the matching pool. It then atomically
 * fetches or builds the pool while raising its active count, borrows a connection and runs the
 * SQL; in finally it lowers the count, stamps the access time and closes the connection.
 * Connection strings are parsed into dialect, credentials, host, database and query suffix.
 * removeIfNotUse, called from DBPoolMonitor's job, removes and shuts down pools with no active use
 * that have been idle past the timeout.
 */
package com.garralin.atlas.web.api.v2.pool;

import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;
import com.garralin.atlas.web.api.v2.config.HikariPoolConfig;
import com.garralin.atlas.web.api.v2.exception.AtlasException;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBPool {

    /**
     * The only accepted prefix before the first colon, compared case-insensitively.
     */
    private static final String JDBC = "jdbc";

    private static final Pattern DB_PATTERN = Pattern.compile("^(.*?)://((.*?)/(.*)@)?(.*?)((/(.*?))(\\?.*|$))");

    private static final Logger log = LoggerFactory.getLogger(DBPool.class);

    /**
     * 1000 * 60 * 2 = 120000 ms, so a pool must be unused for over two minutes before it is
     * closed.
     */
    private static final long CLOSE_POOL_TIMEOUT_MS = 1000 * 60 * 2;

    /**
     * Keyed by the raw connection string, so two spellings of the same database get separate
     * pools.
     */
    private static final ConcurrentMap<String, HikariPoolInfo> POOL = new ConcurrentHashMap<>();

    public static <T> T executeQuery(String dbInfo, String sql, Function<ResultSet, T> convertFunction) {
        return executeQuery(dbInfo,sql,convertFunction,null);
    }

    /**
     * convertFunction must finish reading the ResultSet before it returns, because the connection
     * is closed in finally right after. Exceptions it throws skip the catch block but still pass
     * through finally.
     */
    public static <T> T executeQuery(String dbInfo, String sql, Function<ResultSet, T> convertFunction, Map<Object,Object> extraProperties) {
        waitForRun(dbInfo);
        // extraProperties only take effect when this call creates the pool. Later calls for the
        // same dbInfo reuse the existing pool and ignore them.
        // Counting the connection as active before borrowing it keeps removeIfNotUse from closing
        // the pool mid-use.
        HikariPoolInfo hikariPoolInfo = startConnection(dbInfo, extraProperties);
        Connection connection = null;
        try {
            connection = hikariPoolInfo.getHikariPool().getConnection();
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            return convertFunction.apply(resultSet);
        } catch (SQLException e) {
            log.error("执行:" + sql + ",失败:" + ExceptionUtils.getRootCauseMessage(e));
            // Rollback is best effort; its own failure is only logged, and the original
            // SQLException is rethrown wrapped as a RuntimeException.
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    log.error("回滚失败!");
                }
            }
            throw new RuntimeException(e);
        }
        finally {
            // This runs even when getConnection fails, so the count raised in startConnection is
            // lowered exactly once per call. The new access time restarts the idle window checked
            // by removeIfNotUse.
            hikariPoolInfo.endConnection();
            hikariPoolInfo.setLastAccessTime(System.currentTimeMillis());
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                log.error("释放连接失败:" + ExceptionUtils.getRootCauseMessage(e));
            }
        }
    }

    public static boolean execute(String dbInfo,String sql){
        return execute(dbInfo,sql,null);
    }

    /**
     * Same lifecycle as executeQuery; returns Statement.execute's flag, which is true when the
     * first result is a ResultSet.
     */
    public static boolean execute(String dbInfo,String sql,Map<Object,Object> extraProperties){
        waitForRun(dbInfo);
        HikariPoolInfo hikariPoolInfo = startConnection(dbInfo, extraProperties);
        Connection connection = null;
        try {
            connection = hikariPoolInfo.getHikariPool().getConnection();
            Statement statement = connection.createStatement();
            return statement.execute(sql);
        } catch (SQLException e) {
            log.error("执行:" + sql + ",失败:" + ExceptionUtils.getRootCauseMessage(e));
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    log.error("回滚失败!");
                }
            }
            throw new RuntimeException(e);
        }
        finally {
            hikariPoolInfo.endConnection();
            hikariPoolInfo.setLastAccessTime(System.currentTimeMillis());
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                log.error("释放连接失败:" + ExceptionUtils.getRootCauseMessage(e));
            }
        }
    }


    public static int executeUpdate(String dbInfo,String sql){
        return executeUpdate(dbInfo,sql,null);
    }

    /**
     * Same lifecycle as executeQuery; returns the affected row count from Statement.executeUpdate.
     */
    public static int executeUpdate(String dbInfo,String sql,Map<Object,Object> extraProperties){
        waitForRun(dbInfo);
        HikariPoolInfo hikariPoolInfo = startConnection(dbInfo, extraProperties);
        Connection connection = null;
        try {
            connection = hikariPoolInfo.getHikariPool().getConnection();
            Statement statement = connection.createStatement();
            return statement.executeUpdate(sql);
        } catch (SQLException e) {
            log.error("执行:" + sql + ",失败:" + ExceptionUtils.getRootCauseMessage(e));
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    log.error("回滚失败!");
                }
            }
            throw new RuntimeException(e);
        }
        finally {
            hikariPoolInfo.endConnection();
            hikariPoolInfo.setLastAccessTime(System.currentTimeMillis());
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                log.error("释放连接失败:" + ExceptionUtils.getRootCauseMessage(e));
            }
        }

    }

    /**
     * Synchronized so only one sweep runs at a time.
     */
    public static synchronized void removeIfNotUse() {
        if(!POOL.isEmpty()){
            for (String hikariPoolKey : POOL.keySet()) {
                HikariPoolInfo hikariPoolInfo = POOL.get(hikariPoolKey);
                // A cheap unlocked pre-check; the actual removal decision is made atomically
                // below.
                if(hikariPoolInfo.getConnectionCount() == 0L && System.currentTimeMillis() - hikariPoolInfo.getLastAccessTime() > CLOSE_POOL_TIMEOUT_MS){
                    hikariPoolInfo.getReentrantLock().lock();
                    try {
                        // computeIfPresent runs on the same key as the compute in startConnection,
                        // so a borrower either raises the count first and keeps the pool, or
                        // arrives after removal and builds a new one.
                        if (POOL.get(hikariPoolKey) == hikariPoolInfo
                                && POOL.computeIfPresent(hikariPoolKey, (k, v) -> v.getConnectionCount() == 0L ? null : v) == null) {
                            // Callers in waitForRun block while this flag is set. They are
                            // released by signalAll once the pool has been removed, so their next
                            // compute builds a new pool.
                            hikariPoolInfo.setCleaning(true);
                            try {
                                // Shutdown happens only after the entry is gone from POOL, so no
                                // new caller can borrow from this pool.
                                hikariPoolInfo.getHikariPool().shutdown();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            hikariPoolInfo.setCleaning(false);
                            hikariPoolInfo.getCondition().signalAll();
                        }
                    }
                    finally {
                        hikariPoolInfo.getReentrantLock().unlock();
                    }
                }
            }

        }
    }

    /**
     * Returns at once when there is no entry or the entry is not being cleaned; otherwise it
     * blocks on the pool's condition until the cleaning flag clears.
     */
    public static void waitForRun(String dbInfo) {
        if (POOL.containsKey(dbInfo)) {
            HikariPoolInfo hikariPoolInfo = null;
            try {
                hikariPoolInfo = POOL.get(dbInfo);
            } catch (NullPointerException e) {
            }
            if (hikariPoolInfo != null && hikariPoolInfo.isCleaning()) {
                hikariPoolInfo.getReentrantLock().lock();
                try {
                    while (hikariPoolInfo.isCleaning()) {
                        hikariPoolInfo.getCondition().await();
                    }
                } catch (InterruptedException e) {
                    // On interrupt, the flag is restored and the method returns without waiting
                    // further, so the caller proceeds to startConnection.
                    Thread.currentThread().interrupt();
                    return;
                } finally {
                    hikariPoolInfo.getReentrantLock().unlock();
                }
            }
        }
    }

    /**
     * compute makes lookup, creation and the count increment one atomic step per key. If building
     * the config or pool throws, nothing is stored and the count is untouched.
     */
    private static HikariPoolInfo startConnection(String dbInfo, Map<Object,Object> extraProperties) {
        return POOL.compute(dbInfo, (k, v) -> {
            HikariPoolInfo info = v != null ? v : new HikariPoolInfo(new HikariPool(getHikariConfig(k,extraProperties)));
            info.startConnection();
            return info;
        });
    }

    private static HikariConfig getHikariConfig(String dbInfo,Map<Object,Object> extraProperties){
        String dbMode = StringUtils.substringBefore(dbInfo, ":");
        Map<String, String> connectInfo = new HashMap<>();
        if(JDBC.equalsIgnoreCase(dbMode)){
            String dbUrl = StringUtils.substringAfter(dbInfo, ":");
            Matcher matcher = DB_PATTERN.matcher(dbUrl);
            if(matcher.find()){
                if(matcher.groupCount() == 9){
                    // The dialect bean is looked up by the lowercased scheme, so "PostgreSQL" and
                    // "postgresql" resolve to the same bean.
                    DBDialect dbDialect = AtlasGisToolkitBeanFactory.getBean(matcher.group(1).toLowerCase(), DBDialect.class);
                    // The query suffix from group 9, such as "?ssl=true", is appended verbatim
                    // after the dialect-built URL.
                    String jdbcUrl = dbDialect.getJdbcUrl(matcher.group(5),matcher.group(8)) + matcher.group(9);
                    connectInfo.put("driverClassName",dbDialect.getDriverClassName());
                    connectInfo.put("jdbcUrl", jdbcUrl);
                    // Credentials are added only when the "user/password@" segment is present;
                    // otherwise this method sets no username or password.
                    if (matcher.group(3) != null) {
                        connectInfo.put("username",matcher.group(3));
                        connectInfo.put("password",matcher.group(4));
                    }
                }
                else{
                    throw new AtlasException("输入的路径不规范：" + dbInfo);
                }
            }
            else{
                throw new AtlasException("输入的路径不规范：" + dbInfo);
            }
        }
        else{
            throw new AtlasException("不支持当前的数据连接参数标识："+dbMode);
        }

        // Later putAll calls override earlier ones, so extraProperties win over URL-derived
        // values, which in turn win over the HikariPoolConfig bean's values.
        Properties hikariProperties = new Properties();
        HikariPoolConfig hikariPoolConfig = AtlasGisToolkitBeanFactory.getBean(HikariPoolConfig.class);
        Map hikariMap = AtlasGisToolkitBeanFactory.getObjectMapper().convertValue(hikariPoolConfig, Map.class);
        hikariProperties.putAll(hikariMap);
        hikariProperties.putAll(connectInfo);
        if(extraProperties != null){
            hikariProperties.putAll(extraProperties);
        }
        return new HikariConfig(hikariProperties);
    }


}
