// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCJNDIDataStoreFactory: a factory that takes
// its DataSource from JNDI (parameter "jndiReferenceName") and everything else from the wrapped
// non-JNDI factory.
package org.geotools.jdbc;

import java.io.IOException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public abstract class JDBCJNDIDataStoreFactory extends JDBCDataStoreFactory {

    public static final String J2EE_ROOT_CONTEXT = "java:comp/env/";

    public static final Param JNDI_REFNAME = new Param("jndiReferenceName", String.class, "JNDI data source", true, J2EE_ROOT_CONTEXT + "jdbc/mydatabase");

    protected final JDBCDataStoreFactory delegate;

    protected JDBCJNDIDataStoreFactory(JDBCDataStoreFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String getDatabaseID() {
        return delegate.getDatabaseID();
    }

    @Override
    protected String getDriverClassName() {
        return delegate.getDriverClassName();
    }

    @Override
    protected SQLDialect createSQLDialect(JDBCDataStore dataStore) {
        return delegate.createSQLDialect(dataStore);
    }

    @Override
    protected SQLDialect createSQLDialect(JDBCDataStore dataStore, Map<String, ?> params) {
        return delegate.createSQLDialect(dataStore, params);
    }

    @Override
    protected JDBCDataStore createDataStoreInternal(JDBCDataStore dataStore, Map<String, ?> params) throws IOException {
        return delegate.createDataStoreInternal(dataStore, params);
    }

    @Override
    public String getDisplayName() {
        return delegate.getDisplayName() + " (JNDI)";
    }

    @Override
    public String getDescription() {
        return delegate.getDescription() + " (JNDI)";
    }

    @Override
    protected String getValidationQuery() {
        return delegate.getValidationQuery();
    }

    @Override
    protected void setupParameters(Map<String, Object> parameters) {
        // This stub lists only these seven parameters, while GeoTools' JNDI factory also offers
        // further ones, such as the primary key metadata table and the SQL run when a connection
        // is borrowed or released.
        parameters.put(DBTYPE.key, new Param(DBTYPE.key, DBTYPE.type, DBTYPE.description, DBTYPE.required, getDatabaseID()));
        parameters.put(JNDI_REFNAME.key, JNDI_REFNAME);
        parameters.put(SCHEMA.key, SCHEMA);
        parameters.put(NAMESPACE.key, NAMESPACE);
        parameters.put(EXPOSE_PK.key, EXPOSE_PK);
        parameters.put(FETCHSIZE.key, FETCHSIZE);
        parameters.put(BATCH_INSERT_SIZE.key, BATCH_INSERT_SIZE);
    }

    @Override
    protected DataSource createDataSource(Map<String, ?> params, SQLDialect dialect) throws IOException {
        String refName = (String) JNDI_REFNAME.lookUp(params);
        try {
            Object ds = new InitialContext().lookup(refName);
            if (!(ds instanceof DataSource)) throw new IOException("Not a DataSource in JNDI: " + refName);
            return (DataSource) ds;
        } catch (NamingException e) {
            throw new IOException("Could not find the DataSource " + refName + " in JNDI", e);
        }
    }
}
