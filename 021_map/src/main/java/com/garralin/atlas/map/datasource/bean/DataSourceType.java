/*
 * Maps each supported database to a numeric code, a display name, a JDBC URL prefix and the
 * resource library's data source type. The static lookups scan values() in declaration order and
 * return null when no constant has the given code. The type-reflection helpers accept only the
 * PostgreSQL code and throw for any other code.
 */
package com.garralin.atlas.map.datasource.bean;

import com.garralin.atlas.map.base.orm.dialect.reflector.PgTypeReflector;
import com.northpool.resources.Constants;

/**
 * 数据库类型 枚举
 */
public enum DataSourceType {

    POSTGRESQL("PostgreSQL", 1, "jdbc:postgresql://",Constants.DATA_SOURCE_TYPE.postgreSQL),
    KINGBASE("KingBase", 2, "jdbc:kingbase8://",Constants.DATA_SOURCE_TYPE.kingbase),
    ORACLE("Oracle", 5, "jdbc:oracle:thin:@",Constants.DATA_SOURCE_TYPE.oracle),
    MYSQL("Mysql", 7, "jdbc:mysql://", Constants.DATA_SOURCE_TYPE.mysql),
    MONGODB("MongoDB", 31, "jdbc:mongodb://", Constants.DATA_SOURCE_TYPE.mongodb);

    private String name;
    private int code;
    private String prefix;
    private Constants.DATA_SOURCE_TYPE type;

    DataSourceType(String name, int code, String prefix, Constants.DATA_SOURCE_TYPE type) {
        this.name = name;
        this.code = code;
        this.prefix = prefix;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the display field, not the enum constant name: code 7 gives "Mysql" rather than
     * "MYSQL", and an unmatched code such as 3 gives null.
     */
    public static String getName(int code) {
        for (DataSourceType c : values()) {
            if (c.getCode() == code) {
                return c.name;
            }
        }
        return null;
    }

    /**
     * Code 5 yields "jdbc:oracle:thin:@", to which host details are appended to build a connection
     * URL.
     */
    public static String getPrefix(int code) {
        for (DataSourceType c : values()) {
            if (c.getCode() == code) {
                return c.prefix;
            }
        }
        return null;
    }
    public static Constants.DATA_SOURCE_TYPE getType(int code) {
        for (DataSourceType c : values()) {
            if (c.getCode() == code) {
                return c.type;
            }
        }
        return null;
    }
    /**
     * Only code 1 (POSTGRESQL) is handled, by delegating to PgTypeReflector; codes such as 2 for
     * KingBase throw IllegalStateException.
     */
    public static String reflectType(int code,String filedType){
        if(code==POSTGRESQL.code){
           return PgTypeReflector.reflect(filedType);
        }
        throw new IllegalStateException("Unexpected value: " + code);
    }
    public static String[] reflectTypes(int code,String[] filedTypeList){
        if(code==POSTGRESQL.code){
           return PgTypeReflector.reflect(filedTypeList);
        }
        throw new IllegalStateException("Unexpected value: " + code);
    }

}
