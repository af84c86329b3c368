/*
 * Creates Kingbase workspaces: the static helper passes null options, while openDataSource parses
 * one user:password@url string and forwards the caller's options unchanged; creating a database
 * always throws.
 */
package com.garralin.atlas.datasource.gis.postgresql;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.IWorkspaceFactory;
import com.garralin.atlas.datasource.gis.jdbc.KingbaseWorkspace;

/**
 * KingbaseDB数据源工厂
 *
 */
public class KingbaseWorkspaceFactory implements IWorkspaceFactory {

    /**
     * 快速创建连接
     */
    public static IWorkspace openDataSource(String userName, String password, String url){
        return new KingbaseWorkspace(userName, password, url, null);
    }

    @Override
    public IWorkspace openDataSource(String connectionString, String options, boolean readonly) {
        // Splitting at the first colon keeps any later colons in the rest; a string with none is
        // rejected.
        String[] segs = connectionString.split(":", 2);
        if(segs.length != 2){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String userName = segs[0];
        // The last @ separates password from URL, so "u:@host/db" gives an empty password, which
        // is accepted.
        int indexOfSeg = segs[1].lastIndexOf("@");
        if(indexOfSeg < 0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String password = segs[1].substring(0, indexOfSeg);
        String url = segs[1].substring(indexOfSeg + 1);
        // Only an empty URL, as in "u:p@", fails this check.
        if(url.length() <=0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        return new KingbaseWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace createDataSource(String connectionString, String options) {
        throw new UnsupportedOperationException("不支持创建Kingbase数据库");
    }
}
