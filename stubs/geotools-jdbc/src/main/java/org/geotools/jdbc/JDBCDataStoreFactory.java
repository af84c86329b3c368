// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCDataStoreFactory: the connection
// parameters of a JDBC store, the pooled DataSource (HikariCP) built from them, and the
// JDBCDataStore with its dialect. Database specifics come from the subclass.
package org.geotools.jdbc;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.data.Parameter;

public abstract class JDBCDataStoreFactory implements DataStoreFactorySpi {

    public static final Param DBTYPE = new Param("dbtype", String.class, "Type", true, null,
            Collections.singletonMap(Parameter.LEVEL, "program"));
    public static final Param HOST = new Param("host", String.class, "Host", true, "localhost");
    public static final Param PORT = new Param("port", Integer.class, "Port", true);
    public static final Param DATABASE = new Param("database", String.class, "Database", false);
    public static final Param SCHEMA = new Param("schema", String.class, "Schema", false, null);
    public static final Param USER = new Param("user", String.class, "user name to login as");
    public static final Param PASSWD = new Param("passwd", String.class, "password used to login", false, null,
            Collections.singletonMap(Parameter.IS_PASSWORD, Boolean.TRUE));
    public static final Param NAMESPACE = new Param("namespace", String.class, "Namespace prefix", false);
    public static final Param DATASOURCE = new Param("Data Source", DataSource.class, "Data Source", false);
    public static final Param MAXCONN = new Param("max connections", Integer.class, "maximum number of open connections", false, 10);
    public static final Param MINCONN = new Param("min connections", Integer.class, "minimum number of pooled connections", false, 1);
    public static final Param FETCHSIZE = new Param("fetch size", Integer.class, "number of records read with each interaction with the DBMS", false, 1000);
    public static final Param BATCH_INSERT_SIZE = new Param("Batch insert size", Integer.class, "Number of records inserted in the same batch", false, 1);
    public static final Param MAXWAIT = new Param("Connection timeout", Integer.class, "number of seconds the connection pool will wait before timing out", false, 20);
    public static final Param MAX_CONNECTION_IDLE_TIME = new Param("Max connection idle time", Integer.class, "number of seconds a connection may stay idle", false, 300);
    public static final Param VALIDATECONN = new Param("validate connections", Boolean.class, "check connection is alive before using it", false, Boolean.TRUE);
    public static final Param TEST_WHILE_IDLE = new Param("Test while idle", Boolean.class, "Periodically test the connections are still valid", false, Boolean.TRUE);
    public static final Param MAX_OPEN_PREPARED_STATEMENTS = new Param("Max open prepared statements", Integer.class, "Maximum number of prepared statements kept open", false, 50);
    public static final Param EXPOSE_PK = new Param("Expose primary keys", Boolean.class, "Expose primary key columns as attributes of the feature type", false, false);

    @Override
    public String getDisplayName() {
        return getDescription();
    }

    @Override
    public boolean canProcess(Map<String, ?> params) {
        if (params == null || !checkDBType(params)) return false;
        try {
            for (Param param : getParametersInfo()) {
                Object value = param.lookUp(params);
                if (param.required && value == null && !DATASOURCE.key.equals(param.key)) return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    protected boolean checkDBType(Map<String, ?> params) {
        Object type = params.get(DBTYPE.key);
        return type != null && getDatabaseID().equalsIgnoreCase(type.toString());
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName(getDriverClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public Param[] getParametersInfo() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        setupParameters(map);
        return map.values().toArray(new Param[0]);
    }

    protected void setupParameters(Map<String, Object> parameters) {
        parameters.put(DBTYPE.key, new Param(DBTYPE.key, DBTYPE.type, DBTYPE.description, DBTYPE.required, getDatabaseID()));
        parameters.put(HOST.key, HOST);
        parameters.put(PORT.key, PORT);
        parameters.put(DATABASE.key, DATABASE);
        parameters.put(SCHEMA.key, SCHEMA);
        parameters.put(USER.key, USER);
        parameters.put(PASSWD.key, PASSWD);
        parameters.put(NAMESPACE.key, NAMESPACE);
        parameters.put(EXPOSE_PK.key, EXPOSE_PK);
        parameters.put(MAXCONN.key, MAXCONN);
        parameters.put(MINCONN.key, MINCONN);
        parameters.put(FETCHSIZE.key, FETCHSIZE);
        parameters.put(BATCH_INSERT_SIZE.key, BATCH_INSERT_SIZE);
        parameters.put(MAXWAIT.key, MAXWAIT);
        parameters.put(MAX_CONNECTION_IDLE_TIME.key, MAX_CONNECTION_IDLE_TIME);
        parameters.put(TEST_WHILE_IDLE.key, TEST_WHILE_IDLE);
        parameters.put(MAX_OPEN_PREPARED_STATEMENTS.key, MAX_OPEN_PREPARED_STATEMENTS);
        parameters.put(VALIDATECONN.key, VALIDATECONN);
    }

    @Override
    public JDBCDataStore createDataStore(Map<String, ?> params) throws IOException {
        JDBCDataStore dataStore = new JDBCDataStore();
        dataStore.setDataStoreFactory(this);
        dataStore.setSQLDialect(createSQLDialect(dataStore, params));
        DataSource ds = (DataSource) DATASOURCE.lookUp(params);
        dataStore.setDataSource(ds != null ? ds : createDataSource(params, dataStore.getSQLDialect()));
        Integer fetchSize = (Integer) FETCHSIZE.lookUp(params);
        if (fetchSize != null && fetchSize > 0) dataStore.setFetchSize(fetchSize);
        Integer batchInsertSize = (Integer) BATCH_INSERT_SIZE.lookUp(params);
        if (batchInsertSize != null && batchInsertSize > 0) dataStore.setBatchInsertSize(batchInsertSize);
        String schema = (String) SCHEMA.lookUp(params);
        if (schema != null && !schema.isEmpty()) dataStore.setDatabaseSchema(schema);
        dataStore.setNamespaceURI((String) NAMESPACE.lookUp(params));
        Boolean exposePk = (Boolean) EXPOSE_PK.lookUp(params);
        dataStore.setExposePrimaryKeyColumns(Boolean.TRUE.equals(exposePk));
        return createDataStoreInternal(dataStore, params);
    }

    protected JDBCDataStore createDataStoreInternal(JDBCDataStore dataStore, Map<String, ?> params) throws IOException {
        return dataStore;
    }

    @Override
    public DataStore createNewDataStore(Map<String, ?> params) throws IOException {
        throw new UnsupportedOperationException("Creating a new database is not supported");
    }

    protected abstract String getDatabaseID();

    protected abstract String getDriverClassName();

    protected abstract SQLDialect createSQLDialect(JDBCDataStore dataStore);

    protected SQLDialect createSQLDialect(JDBCDataStore dataStore, Map<String, ?> params) {
        return createSQLDialect(dataStore);
    }

    protected String getValidationQuery() {
        return "select 1";
    }

    protected String getJDBCUrl(Map<String, ?> params) throws IOException {
        String host = (String) HOST.lookUp(params);
        Integer port = (Integer) PORT.lookUp(params);
        String db = (String) DATABASE.lookUp(params);
        return "jdbc:" + getDatabaseID() + "://" + host + (port != null ? ":" + port : "") + "/" + (db == null ? "" : db);
    }

    public DataSource createDataSource(Map<String, ?> params) throws IOException {
        return createDataSource(params, createSQLDialect(new JDBCDataStore(), params));
    }

    /** A HikariCP pool over the JDBC URL of the parameters. */
    protected DataSource createDataSource(Map<String, ?> params, SQLDialect dialect) throws IOException {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(getDriverClassName());
        config.setJdbcUrl(getJDBCUrl(params));
        config.setUsername((String) USER.lookUp(params));
        config.setPassword((String) PASSWD.lookUp(params));
        Integer maxConn = (Integer) MAXCONN.lookUp(params);
        config.setMaximumPoolSize(maxConn != null && maxConn > 0 ? maxConn : 10);
        Integer minConn = (Integer) MINCONN.lookUp(params);
        config.setMinimumIdle(minConn != null && minConn >= 0 ? Math.min(minConn, config.getMaximumPoolSize()) : 1);
        Integer maxWait = (Integer) MAXWAIT.lookUp(params);
        if (maxWait != null && maxWait > 0) config.setConnectionTimeout(Math.max(250L, maxWait * 1000L));
        // Validate connections, test while idle, max connection idle time and max open prepared
        // statements are listed as parameters but never read into the pool, and the test query is
        // set whatever validate connections says; GeoTools' factory passes them to its pool.
        config.setConnectionTestQuery(getValidationQuery());
        config.setPoolName(getDatabaseID() + "-" + System.identityHashCode(config));
        // The pool returned is a HikariDataSource, whereas GeoTools builds a commons-dbcp pool, so
        // a caller that casts the DataSource to a DBCP type fails here.
        return new HikariDataSource(config);
    }
}
