// Stand-in for GeoTools gt-jdbc-postgis's org.geotools.data.postgis.PostgisNGDataStoreFactory:
// dbtype "postgis" over PostgreSQL's JDBC driver, with the PostGIS-specific parameters.
package org.geotools.data.postgis;

import java.io.IOException;
import java.util.Map;

import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JDBCDataStoreFactory;
import org.geotools.jdbc.SQLDialect;

public class PostgisNGDataStoreFactory extends JDBCDataStoreFactory {

    public static final Param DBTYPE = new Param("dbtype", String.class, "Type", true, "postgis");
    public static final Param LOOSEBBOX = new Param("Loose bbox", Boolean.class, "Perform only primary filter on bbox", false, Boolean.TRUE);
    public static final Param ESTIMATED_EXTENTS = new Param("Estimated extends", Boolean.class, "Use the spatial index information to quickly get an estimate of the data bounds", false, Boolean.TRUE);
    public static final Param PORT = new Param("port", Integer.class, "Port", true, 5432);
    public static final Param SCHEMA = new Param("schema", String.class, "Schema", false, "public");
    public static final Param PREPARED_STATEMENTS = new Param("preparedStatements", Boolean.class, "Use prepared statements", false, Boolean.FALSE);
    public static final Param ENCODE_FUNCTIONS = new Param("encode functions", Boolean.class, "set to true to have a set of filter functions be translated directly in SQL", false, Boolean.TRUE);
    public static final Param SIMPLIFY = new Param("Support on the fly geometry simplification", Boolean.class, "When enabled, operations such as map rendering will pass a hint that will enable the usage of ST_Simplify", false, Boolean.TRUE);
    public static final Param SIMPLIFICATION_METHOD = new Param("Method used to simplify geometries", String.class, "Allows to choose the method used to simplify geometries: PRESERVETOPOLOGY or FAST", false, "FAST");

    @Override
    protected String getDatabaseID() {
        return "postgis";
    }

    @Override
    public String getDisplayName() {
        return "PostGIS";
    }

    @Override
    public String getDescription() {
        return "PostGIS Database";
    }

    @Override
    protected String getDriverClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    protected SQLDialect createSQLDialect(JDBCDataStore dataStore) {
        return new PostGISDialect(dataStore);
    }

    @Override
    protected SQLDialect createSQLDialect(JDBCDataStore dataStore, Map<String, ?> params) {
        try {
            // Only the prepared statements flag shapes the dialect; loose bbox, estimated extents,
            // function encoding and simplification are offered as parameters but never set on it,
            // while the GeoTools factory applies them to the dialect it creates.
            if (Boolean.TRUE.equals(PREPARED_STATEMENTS.lookUp(params))) {
                return new PostGISPSDialect(dataStore, new PostGISDialect(dataStore));
            }
        } catch (IOException ignored) {
        }
        return new PostGISDialect(dataStore);
    }

    @Override
    protected String getJDBCUrl(Map<String, ?> params) throws IOException {
        String host = (String) HOST.lookUp(params);
        Integer port = (Integer) PORT.lookUp(params);
        String db = (String) DATABASE.lookUp(params);
        return "jdbc:postgresql://" + host + ":" + port + "/" + (db == null ? "" : db);
    }

    @Override
    protected void setupParameters(Map<String, Object> parameters) {
        super.setupParameters(parameters);
        parameters.put(DBTYPE.key, DBTYPE);
        parameters.put(PORT.key, PORT);
        parameters.put(SCHEMA.key, SCHEMA);
        parameters.put(LOOSEBBOX.key, LOOSEBBOX);
        parameters.put(ESTIMATED_EXTENTS.key, ESTIMATED_EXTENTS);
        parameters.put(PREPARED_STATEMENTS.key, PREPARED_STATEMENTS);
        parameters.put(ENCODE_FUNCTIONS.key, ENCODE_FUNCTIONS);
        parameters.put(SIMPLIFY.key, SIMPLIFY);
        parameters.put(SIMPLIFICATION_METHOD.key, SIMPLIFICATION_METHOD);
    }
}
