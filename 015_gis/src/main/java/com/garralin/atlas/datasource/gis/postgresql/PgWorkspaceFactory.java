/*
 * Creates PostgreSQL workspaces: the static helper passes null options, while openDataSource
 * parses one user:password@url string and forwards the caller's options unchanged; creating a
 * database always throws.
 */
package com.garralin.atlas.datasource.gis.postgresql;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.IWorkspaceFactory;
import com.garralin.atlas.datasource.gis.jdbc.PostgresWorkspace;

/**
 * Postgresql数据源工厂
 *
 */
public class PgWorkspaceFactory implements IWorkspaceFactory {

    /**
     * 快速创建连接
     */
    public static IWorkspace openDataSource(String userName, String password, String url){
        return new PostgresWorkspace(userName, password, url, null);
    }

    @Override
    public IWorkspace openDataSource(String connectionString, String options, boolean readonly) {
        // An empty user passes: ":pw@host/db" splits into "" and "pw@host/db"; only a string
        // without any colon is rejected.
        String[] segs = connectionString.split(":", 2);
        if(segs.length != 2){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String userName = segs[0];
        // Taking the last @ leaves any earlier @ in the password, so "u:a@b@host/db" gives
        // password "a@b" and URL "host/db".
        int indexOfSeg = segs[1].lastIndexOf("@");
        if(indexOfSeg < 0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String password = segs[1].substring(0, indexOfSeg);
        String url = segs[1].substring(indexOfSeg + 1);
        if(url.length() <=0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        return new PostgresWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace createDataSource(String connectionString, String options) {
        throw new UnsupportedOperationException("不支持创建postgresql数据库");
    }
}
