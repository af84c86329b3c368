/*
 * Creates Oracle workspaces: the static helper takes user, password and URL with a fixed timeout
 * option, while openDataSource parses one user:password@url string and forwards the caller's
 * options unchanged; creating a database always throws.
 */
package com.garralin.atlas.datasource.gis.oracle;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.IWorkspaceFactory;
import com.garralin.atlas.datasource.gis.jdbc.OracleWorkspace;

/**
 * Oracle数据源工厂
 *
 */
public class OracleWorkspaceFactory implements IWorkspaceFactory {

    /**
     * 快速创建连接，连接超时5秒
     */
    public static IWorkspace openDataSource(String userName, String password, String url){
        String options = "connectTimeout=5";
        return new OracleWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace openDataSource(String connectionString, String options, boolean readonly) {
        // Splits at the first colon only, so "scott:p@ss@db/orcl" gives user "scott" and rest
        // "p@ss@db/orcl"; a string with no colon is rejected.
        String[] segs = connectionString.split(":", 2);
        if(segs.length != 2){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String userName = segs[0];
        // The last @ ends the password, so that rest gives password "p@ss" and URL "db/orcl".
        int indexOfSeg = segs[1].lastIndexOf("@");
        if(indexOfSeg < 0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String password = segs[1].substring(0, indexOfSeg);
        String url = segs[1].substring(indexOfSeg + 1);
        if(url.length() <=0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        return new OracleWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace createDataSource(String connectionString, String options) {
        throw new UnsupportedOperationException("不支持创建Oracle数据库");
    }
}
