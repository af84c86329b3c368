/*
 * An abstract JDBC feature workspace: subclasses supply the driver class and the JDBC URL, and
 * this class borrows connections from Druid pools that are shared statically and keyed by
 * connection string. Each instance holds one connection, which open() sets and close() hands back.
 * Every SQL and transaction method uses that field directly, so open() must succeed before they
 * are called. Queries go through one helper that builds a forward-only, read-only prepared
 * statement and binds its parameters by position. Rows are turned into maps keyed by column name,
 * and result sets and statements are closed in finally blocks through closeObject. Transactions
 * switch auto-commit off and on and keep a flag, so only one level of transaction is allowed at a
 * time.
 */
package com.garralin.adf.gis.geodb;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.garralin.adf.gis.geodb.field.FieldType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JdbcWorkspace implements IFeatureWorkspace {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The map is static, so every instance of every subclass shares it, and workspaces with equal
     * connection strings share one pool. Entries are only created inside the synchronized
     * getOrCreateDataSource, so no key can get two pools.
     */
    private static Map<String, DruidDataSource> dataSources = new ConcurrentHashMap();
    protected IWorkspaceFactory workspaceFactory;
    protected String userName;
    protected String password; //数据库用户密码
    protected String url; //fileName,数据库连接字符串，相对路径->链接文件名，绝对路径，网络地址，数据库连接字符串
    /**
     * Turned into "key=value&key=value" by getConnectOptionsStr; may be null.
     */
    protected Map options;  //连接选项
    protected Connection connection; // 数据库连接
    /**
     * Only counts together with auto-commit being off; getInTransaction checks both.
     */
    protected boolean inTransaction = false;  // 是否处于事务中

    public Connection getConnection() {
        return connection;
    }

    public JdbcWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        this.workspaceFactory = workspaceFactory;
        this.userName = userName;
        this.password = password;
        this.url = url;
        this.options = options;
    }

    protected abstract String getDriverClassName();

    protected abstract String getJdbcUrl();

    @SneakyThrows
    protected Connection createConnection() {
        String url = getJdbcUrl();
        String dsName = getConnectionString();
        DruidDataSource druidDataSource = getOrCreateDataSource(dsName, getDriverClassName(), url, userName, password);
        DruidPooledConnection connection = null;
        try {
            connection = druidDataSource.getConnection();
        } catch (SQLException e) {
            // 获取失败时移除并关闭该连接池
            dataSources.remove(dsName);
            if (connection != null) connection.close();
            druidDataSource.close();
            dsName = null;
            throw e;
        }

        return connection;
    }

    /**
     * Returns the pool cached under connectionString, or builds, configures and caches a new one.
     * Because the method is static and synchronized, two threads with the same key cannot both
     * create a pool. Only the first caller's driver, URL and credentials take effect; a later
     * caller with the same key but other credentials gets the existing pool unchanged.
     */
    @SneakyThrows
    private static synchronized DruidDataSource getOrCreateDataSource(String connectionString, String driverClassName, String dbUrl, String userName, String password) {
        DruidDataSource druidDataSource;
        try {
            if (dataSources.containsKey(connectionString)) {
                druidDataSource = dataSources.get(connectionString);
            } else {
                System.out.println("初始化连接" + dbUrl);
                druidDataSource = new DruidDataSource();
                //数据库驱动
                druidDataSource.setDriverClassName(driverClassName);
                //相应驱动的jdbcUrl
                druidDataSource.setUrl(dbUrl);
                //数据库的用户名
                druidDataSource.setUsername(userName);
                //数据库的密码
                druidDataSource.setPassword(password);

                //配置超时等待连接池回收连接
                druidDataSource.setMaxWait(360000);
                // Together with maxWait above, a borrow waits up to 360000 ms (6 minutes) for a
                // free connection, and the idle-connection eviction task runs every 90000 ms (90
                // s).
                druidDataSource.setTimeBetweenEvictionRunsMillis(90000);

                // 配置从连接池获取连接的时候是否进行检测:查询数据库(查询该数据源中的一个参数validationQuery)
                druidDataSource.setTestWhileIdle(true);
                // Connections are validated on borrow and on return, as well as while idle.
                druidDataSource.setTestOnReturn(true);
                druidDataSource.setTestOnBorrow(true);
                // With retries set to zero, a failed physical connect stops the pool's attempts
                // and makes waiting borrowers fail rather than retry. That failure reaches
                // createConnection's removal path.
                druidDataSource.setFailFast(true);
                druidDataSource.setBreakAfterAcquireFailure(true);
                druidDataSource.setNotFullTimeoutRetryCount(-1);
                druidDataSource.setConnectionErrorRetryAttempts(0);
                // The initial connections are created in the background, so building the pool does
                // not wait for them.
                druidDataSource.setAsyncInit(true);

                // 配置初始化大小、最小、最大
                druidDataSource.setInitialSize(2);
                druidDataSource.setMinIdle(10);
                // Up to 400 connections can be checked out at once across all users of this pool.
                druidDataSource.setMaxActive(400);
                // 监控数据库
                druidDataSource.setFilters("stat");

                // Prepared statements are cached per connection, up to 100 open at once.
                druidDataSource.setPoolPreparedStatements(true);
                druidDataSource.setMaxOpenPreparedStatements(100);
                dataSources.put(connectionString, druidDataSource);
            }
            return druidDataSource;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取url的连接字符串
     */
    protected String getConnectOptionsStr() {
        // Example: options {ssl=true, timeout=5} gives "ssl=true&timeout=5", in the map's key
        // iteration order. Values are joined as given, without encoding. Null or empty options
        // give "".
        if (options != null && options.size() > 0) {
            ArrayList<String> paramList = new ArrayList<>();
            options.keySet().forEach(key -> {
                paramList.add(key + "=" + options.get(key));
            });
            return String.join("&", paramList);
        }
        return "";
    }

    @Override
    public IWorkspaceFactory getWorkspaceFactory() {
        return workspaceFactory;
    }

    @Override
    public boolean getOpened() {
        // Reports false both when open() was never called and when checking the connection throws.
        if (connection == null) {
            return false;
        }
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            log.error("查看数据库连接异常", e);
            return false;
        }
    }

    @Override
    public boolean open() {
        // A connection that is still open is reused. If it is closed, or if isClosed() itself
        // throws, a new one is borrowed from the pool.
        if (connection != null) {
            try {
                if (!connection.isClosed()) {
                    return true;
                } else {
                    connection = createConnection();
                    return connection != null;
                }
            } catch (SQLException e) {
                log.error("数据库重新连接异常", e);
                connection = createConnection();
                return connection != null;
            }
        }
        connection = createConnection();
        return connection != null;
    }

    @Override
    public void close() {
        // For a pooled connection, close() hands it back to the Druid pool; the pool itself stays
        // open.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            // The field is cleared even if close failed, so a later open() always borrows a fresh
            // connection.
            connection = null;
        }
    }

    @Override
    @SneakyThrows
    public IFeatureWorkspace clone() {
        throw new CloneNotSupportedException();
    }

    @Override
    public boolean getInTransaction() {
        try {
            if (connection == null) {
                return false;
            }
            // If auto-commit is switched back on directly on the connection, this reports false
            // even while the flag is still set.
            return inTransaction && !connection.getAutoCommit();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    @SneakyThrows
    public void beginTransaction() {
        // Does nothing when no connection is open. Calling it again while a transaction is active
        // throws.
        if (connection != null) {
            if (getInTransaction()) {
                throw new RuntimeException("不能嵌套事务！");
            }
            connection.setAutoCommit(false);
            inTransaction = true;
        }
    }

    @Override
    @SneakyThrows
    public void commitTransaction() {
        // Checks only that a connection exists, unlike rollbackTransaction, which requires
        // getInTransaction() to be true.
        if (connection != null) {
            connection.commit();
            connection.setAutoCommit(true);
            inTransaction = false;
        } else {
            throw new RuntimeException("事务未开启");
        }
    }

    @Override
    @SneakyThrows
    public void rollbackTransaction() {
        if (getInTransaction()) {
            connection.rollback();
            connection.setAutoCommit(true);
            inTransaction = false;
        } else {
            throw new RuntimeException("事务未开启");
        }
    }

    /**
     * Returns the update count from executeUpdate. On failure only the SQL text is logged, and the
     * original exception is rethrown.
     */
    @Override
    @SneakyThrows
    public int excuteSql(String sql) {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(sql);

            //执行sql
            return preparedStatement.executeUpdate();
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(preparedStatement);
        }
    }

    @Override
    @SneakyThrows
    public int excuteSql(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            //设置参数
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (params[i] == null) {
                        preparedStatement.setNull(i + 1, Types.NULL);
                    } else
                        preparedStatement.setObject(i + 1, params[i]);
                }
            }
            //执行sql
            return preparedStatement.executeUpdate();
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(preparedStatement);
        }
    }

    /**
     * Returns the first column of the first row. It returns null both when there are no rows and
     * when that value is SQL NULL, so callers cannot tell the two apart.
     */
    @Override
    @SneakyThrows
    public Object queryScalar(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = prepareForwardOnlyStatement(sql, params);

            //执行sql
            resultSet = preparedStatement.executeQuery();

            //游标跳到下一个结果
            boolean exist = resultSet.next();
            if (!exist) return null;

            return resultSet.getObject(1);
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(resultSet);
            closeObject(preparedStatement);
        }
    }

    /**
     * Reads only the first row. Keys come from getColumnName; if two columns share a name, the
     * later column overwrites the earlier one. The HashMap keeps no column order.
     */
    @Override
    @SneakyThrows
    public Map<String, Object> queryOne(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = prepareForwardOnlyStatement(sql, params);

            //执行sql
            resultSet = preparedStatement.executeQuery();

            //游标跳到下一个结果
            boolean exist = resultSet.next();
            if (!exist) return null;

            Map<String, Object> result = new HashMap<>();
            //返回一次读取的数据
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                result.put(metaData.getColumnName(i), resultSet.getObject(i));
            }
            return result;
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(resultSet);
            closeObject(preparedStatement);
        }
    }

    /**
     * Returns an empty list, not null, when there are no rows. The metadata is read once and used
     * for every row.
     */
    @Override
    @SneakyThrows
    public List<Map<String, Object>> queryList(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            List<Map<String, Object>> list = new ArrayList<>();

            preparedStatement = prepareForwardOnlyStatement(sql, params);

            //执行sql
            resultSet = preparedStatement.executeQuery();

            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            while (resultSet.next()) {
                Map<String, Object> result = new HashMap<>();
                for (int i = 1; i <= columnCount; i++) {
                    result.put(metaData.getColumnName(i), resultSet.getObject(i));
                }
                list.add(result);
            }
            return list;
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(resultSet);
            closeObject(preparedStatement);
        }
    }

    /**
     * Only asks whether a first row exists; the rest of the result is never read.
     */
    @Override
    @SneakyThrows
    public boolean dataExist(String sql, Object... params) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = prepareForwardOnlyStatement(sql, params);

            //执行sql
            resultSet = preparedStatement.executeQuery();

            //游标跳到下一个结果
            return resultSet.next();
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(resultSet);
            closeObject(preparedStatement);
        }
    }

    /**
     * Forward-only and read-only suits every caller, since each reads the result once, in order.
     */
    private PreparedStatement prepareForwardOnlyStatement(String sql, Object... params) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        //设置参数
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    preparedStatement.setNull(i + 1, Types.NULL);
                } else
                    preparedStatement.setObject(i + 1, params[i]);
            }
        }
        return preparedStatement;
    }

    /**
     * 关闭数据库资源
     */
    public void closeObject(AutoCloseable closeable) {
        // Close errors are logged and swallowed. This way the finally blocks can close the result
        // set and then the statement without one failure skipping the other or hiding the original
        // exception.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 将数据库返回的类型转换成gis数据库类型
     */
    public FieldType convertFieldType(int colType) {
        // Maps java.sql.Types codes to FieldType. Types.OTHER and any code not listed, such as
        // Types.LONGVARCHAR, give Unknown. REAL maps to Float while FLOAT maps to Double.
        FieldType dbType = FieldType.Unknown;
        switch (colType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
                dbType = FieldType.String;
                break;
            case Types.BOOLEAN:
            case Types.BIT:
                dbType = FieldType.Boolean;
                break;
            case Types.TINYINT:
                dbType = FieldType.Byte;
                break;
            case Types.SMALLINT:
                dbType = FieldType.Short;
                break;
            case Types.INTEGER:
                dbType = FieldType.Int;
                break;
            case Types.BIGINT:
                dbType = FieldType.Long;
                break;
            case Types.REAL:  //Postgresql，SQLite中此类型是float
                dbType = FieldType.Float;
                break;
            case Types.FLOAT:  //SQLite，SQL Server中此类型是double
            case Types.DOUBLE:
                dbType = FieldType.Double;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                dbType = FieldType.Decimal;
                break;
            case Types.CLOB:  // 暂定以Text表示
                dbType = FieldType.Text;
                break;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                dbType = FieldType.DateTime;
                break;
            case Types.BLOB:
                dbType = FieldType.Blob;
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                dbType = FieldType.Blob;
                break;
            case Types.OTHER:
                dbType = FieldType.Unknown;
                break;
            default:
                break;
        }
        return dbType;
    }


    public byte[] blobToBytes(Blob blob) throws SQLException, IOException {
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(blob.getBinaryStream());
            // The buffer is sized from blob.length() cast to int.
            byte[] bytes = new byte[(int) blob.length()];
            int len = bytes.length;
            int offset = 0;
            int read = 0;

            // read() may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream returns -1. Example: length 10 with reads of 4 and then 6 ends at
            // offset 10. If the stream ends early, the remaining bytes stay zero.
            while (offset < len
                    && (read = is.read(bytes, offset, len - offset)) >= 0) {
                offset += read;
            }
            return bytes;
        } finally {
            closeObject(is);
            is = null;
        }
    }
}
