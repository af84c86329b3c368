/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.resources;

public class Constants {

    public enum DATA_SOURCE_TYPE {
        postgreSQL("jdbc:postgresql://"),
        kingbase("jdbc:kingbase8://"),
        oracle("jdbc:oracle:thin:@"),
        mysql("jdbc:mysql://"),
        mongodb("mongodb://");

        private final String jdbcPrefix;

        DATA_SOURCE_TYPE(String jdbcPrefix) {
            this.jdbcPrefix = jdbcPrefix;
        }

        public String getJdbcPrefix() {
            return jdbcPrefix;
        }
    }
}
