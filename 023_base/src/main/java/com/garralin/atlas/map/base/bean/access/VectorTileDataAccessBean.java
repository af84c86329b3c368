/*
 * Describes one database-backed vector tile data source: its connection address and credentials,
 * its table or view, its geometry column and type, and the tile server and service it is published
 * under. The JDBC URL prefix is its only derived value and depends on dbType alone; every other
 * member is a plain accessor. Because it is Serializable, all its fields, credentials included,
 * travel with any serialized instance.
 */
package com.garralin.atlas.map.base.bean.access;

import java.io.Serializable;

public class VectorTileDataAccessBean implements Serializable {

    /**
     * Numeric codes for dbType, which getJdbcPrefix maps one by one to the prefix strings below.
     */
    public static final int DB_TYPE_POSTGRES = 1;
    public static final int DB_TYPE_MONGO = 2;
    public static final int DB_TYPE_ORACLE = 3;
    public static final int DB_TYPE_MYSQL = 4;


    public static final String DB_TYPE_POSTGRES_PREFIX = "jdbc:postgresql://";
    public static final String DB_TYPE_MYSQL_PREFIX = "jdbc:mysql://";
    public static final String DB_TYPE_MONGO_PREFIX = "";
    public static final String DB_TYPE_ORACLE_PREFIX = "jdbc:oracle:thin:@";

    public static final String defaultStyleId = "_default__";

    private String mapserver;

    private String serviceName;

    /**
     * New instances start with the default style id rather than null, though setStyleId can still
     * replace it with null.
     */
    private String styleId = defaultStyleId;

    private String address;

    private String user;

    private String password;

    private String tableName;

    private String viewName;

    private Integer dbType;

    private String geometryField;

    private String geometryType;

    public String getJdbcPrefix() {
        if (dbType != null) {
            switch (dbType) {
                case DB_TYPE_POSTGRES:
                    return DB_TYPE_POSTGRES_PREFIX;
                case DB_TYPE_MONGO:
                    return DB_TYPE_MONGO_PREFIX;
                case DB_TYPE_ORACLE:
                    return DB_TYPE_ORACLE_PREFIX;
                case DB_TYPE_MYSQL:
                    return DB_TYPE_MYSQL_PREFIX;
                default:
                    return DB_TYPE_POSTGRES_PREFIX;
            }
        } else {
            return DB_TYPE_POSTGRES_PREFIX;
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getMapserver() {
        return mapserver;
    }

    public void setMapserver(String mapserver) {
        this.mapserver = mapserver;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public Integer getDbType() {
        return dbType;
    }

    public void setDbType(Integer dbType) {
        this.dbType = dbType;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }
}
