package com.garralin.atlas.web.api.v2.pool.dialect;

import com.garralin.atlas.web.api.v2.pool.DBDialect;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 人大金仓的的方言
 * </p>
 *
 */
@Component("kingbase8")
public class KingbaseDialect implements DBDialect {

    @Override
    public String getJdbcUrl(String ipAndPort, String dbName) {
        return "jdbc:kingbase8://" + ipAndPort + "/" + dbName;
    }

    @Override
    public String getDriverClassName() {
        return "com.kingbase8.Driver";
    }
}
