// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.PreparedStatementSQLDialect: a dialect that
// binds values as statement parameters (all dialects of this stand-in do).
package org.geotools.jdbc;

public abstract class PreparedStatementSQLDialect extends SQLDialect {
    protected PreparedStatementSQLDialect(JDBCDataStore dataStore) {
        super(dataStore);
    }
}
