/*
 * Runs SQL against databases named by connection strings, keeping one Hikari pool per distinct
 * string in a shared concurrent map. Each execute method waits out any shutdown of that string's
 * pool, creates the pool on first use, brackets its work with startConnection and endConnection,
 * and stamps the last access time. removeIfNotUse shuts down pools that have had no open
 * connection for over two minutes. It flags each one as cleaning while it works, so waitForRun
 * blocks callers until the old pool is removed and a fresh one can be built.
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
    private static final String JDBC = "jdbc";
    private static final Pattern DB_PATTERN = Pattern.compile("^(.*?)://((.*?)/(.*)@)?(.*?)((/(.*?))(\\?.*|$))");
    private static final Logger log = LoggerFactory.getLogger(DBPool.class);
    /**
     * Two minutes, 120000 ms, of idleness after the last call before removeIfNotUse may close a
     * pool.
     */
    private static final long CLOSE_POOL_TIMEOUT_MS = 2 * 60 * 1000L;
    private static final ConcurrentMap<String, HikariPoolInfo> POOL = new ConcurrentHashMap<>();

    public static <T> T executeQuery(String dbInfo, String sql, Function<ResultSet, T> convertFunction) {
        return executeQuery(dbInfo, sql, convertFunction, null);
    }

    public static <T> T executeQuery(String dbInfo, String sql, Function<ResultSet, T> convertFunction, Map<Object, Object> extraProperties) {
        waitForRun(dbInfo);

        // The pool key is the whole dbInfo string, so extraProperties take effect only when this
        // call creates the pool and are ignored for an existing one.
        HikariPoolInfo hikariPoolInfo = POOL.computeIfAbsent(dbInfo, k -> new HikariPoolInfo(new HikariPool(getHikariConfig(k, extraProperties))));
        // Paired with endConnection in finally; removeIfNotUse closes a pool only while its
        // getConnectionCount is zero.
        hikariPoolInfo.startConnection();


        Connection connection = null;
        try {
            connection = hikariPoolInfo.getHikariPool().getConnection();
            Statement statement = connection.createStatement();

            ResultSet resultSet = statement.executeQuery(sql);
            // The ResultSet is handed to convertFunction while the connection is still open, so
            // the function must read everything it needs before returning.
            return convertFunction.apply(resultSet);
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
        } finally {
            hikariPoolInfo.endConnection();
            // Set on success and failure alike, so the idle timeout counts from the end of the
            // latest call.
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

    public static boolean execute(String dbInfo, String sql) {
        return execute(dbInfo, sql, null);
    }

    /**
     * Same flow as executeQuery; returns true when the statement produced a result set, as JDBC
     * Statement.execute defines.
     */
    public static boolean execute(String dbInfo, String sql, Map<Object, Object> extraProperties) {
        waitForRun(dbInfo);

        HikariPoolInfo hikariPoolInfo = POOL.computeIfAbsent(dbInfo, k -> new HikariPoolInfo(new HikariPool(getHikariConfig(k, extraProperties))));
        hikariPoolInfo.startConnection();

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
        } finally {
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

    public static int executeUpdate(String dbInfo, String sql) {
        return executeUpdate(dbInfo, sql, null);
    }

    /**
     * Same flow as executeQuery; returns the JDBC update count, such as the number of rows
     * changed.
     */
    public static int executeUpdate(String dbInfo, String sql, Map<Object, Object> extraProperties) {
        waitForRun(dbInfo);

        HikariPoolInfo hikariPoolInfo = POOL.computeIfAbsent(dbInfo, k -> new HikariPoolInfo(new HikariPool(getHikariConfig(k, extraProperties))));
        hikariPoolInfo.startConnection();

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
        } finally {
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
     * Synchronized, so only one sweep runs at a time.
     */
    public static synchronized void removeIfNotUse() {
        if (!POOL.isEmpty()) {
            for (String hikariPoolKey : POOL.keySet()) {
                HikariPoolInfo hikariPoolInfo = POOL.get(hikariPoolKey);
                // Checked first without the lock; a pool last used at t and swept at t+150000 ms
                // with no open connection qualifies, since 150000 exceeds 120000.
                if (hikariPoolInfo.getConnectionCount() == 0L
                        && System.currentTimeMillis() - hikariPoolInfo.getLastAccessTime() > CLOSE_POOL_TIMEOUT_MS) {
                    hikariPoolInfo.getReentrantLock().lock();
                    try {
                        // Rechecked under the pool's lock because a caller may have started a
                        // connection since the unlocked check.
                        if (POOL.containsKey(hikariPoolKey) && hikariPoolInfo.getConnectionCount() == 0L) {
                            // The cleaning flag makes waitForRun block new callers for this key;
                            // it is cleared only after the key leaves the map, so they then build
                            // a new pool.
                            hikariPoolInfo.setCleaning(true);
                            try {
                                hikariPoolInfo.getHikariPool().shutdown();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            POOL.remove(hikariPoolKey);
                            hikariPoolInfo.setCleaning(false);
                            hikariPoolInfo.getCondition().signalAll();
                        }
                    } finally {
                        hikariPoolInfo.getReentrantLock().unlock();
                    }
                }
            }
        }
    }

    /**
     * Returns at once unless the pool for dbInfo is being shut down; otherwise blocks on the
     * pool's condition until removeIfNotUse signals, restoring the interrupt flag and throwing
     * unchecked if interrupted.
     */
    public static void waitForRun(String dbInfo) {
        if (POOL.containsKey(dbInfo)) {
            HikariPoolInfo hikariPoolInfo = null;
            try {
                // The entry may be gone if removal ran after containsKey, hence the null check
                // below.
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
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                } finally {
                    hikariPoolInfo.getReentrantLock().unlock();
                }
            }
        }
    }

    /**
     * 根据连接地址构造Hikari连接池配置
     *
     * @param dbInfo dbInfo
     * @param extraProperties 额外的连接池参数
     * @return com.zaxxer.hikari.HikariConfig
     */
    private static HikariConfig getHikariConfig(String dbInfo, Map<Object, Object> extraProperties) {
        // Only "jdbc:" strings are accepted; the text before the first colon selects the mode.
        String dbMode = StringUtils.substringBefore(dbInfo, ":");

        Map<String, String> connectInfo = new HashMap<>();
        if (JDBC.equalsIgnoreCase(dbMode)) {
            String dbUrl = StringUtils.substringAfter(dbInfo, ":");
            Matcher matcher = DB_PATTERN.matcher(dbUrl);
            if (matcher.find()) {
                if (matcher.groupCount() == 9) {
                    // 获取dialect
                    DBDialect dbDialect = AtlasGisToolkitBeanFactory.getBean(matcher.group(1).toLowerCase(), DBDialect.class);
                    // jdbc连接串
                    String jdbcUrl = dbDialect.getJdbcUrl(matcher.group(5), matcher.group(8)) + matcher.group(9);
                    // 构造连接参数
                    connectInfo.put("driverClassName", dbDialect.getDriverClassName());
                    // The URL comes from the dialect bean looked up by the lowercased scheme, such
                    // as "postgresql", built from host and database with any query string appended
                    // unchanged.
                    connectInfo.put("jdbcUrl", jdbcUrl);
                    // Credentials are set only when the user/password@ part is present.
                    if (matcher.group(3) != null) {
                        connectInfo.put("username", matcher.group(3));
                        connectInfo.put("password", matcher.group(4));
                    }

                    // 构造hikariConfig
                    Properties hikariProperties = new Properties();
                    HikariPoolConfig hikariPoolConfig = AtlasGisToolkitBeanFactory.getBean(HikariPoolConfig.class);
                    Map hikariMap = AtlasGisToolkitBeanFactory.getObjectMapper().convertValue(hikariPoolConfig, Map.class);
                    // Later putAll calls win, so connection details override the HikariPoolConfig
                    // defaults and extraProperties override both.
                    hikariProperties.putAll(hikariMap);
                    hikariProperties.putAll(connectInfo);
                    if (extraProperties != null) {
                        hikariProperties.putAll(extraProperties);
                    }
                    return new HikariConfig(hikariProperties);
                } else {
                    throw new AtlasException("输入的路径不规范：" + dbInfo);
                }
            } else {
                throw new AtlasException("输入的路径不规范：" + dbInfo);
            }
        } else {
            throw new AtlasException("不支持当前的数据连接参数标识：" + dbMode);
        }
    }
}
