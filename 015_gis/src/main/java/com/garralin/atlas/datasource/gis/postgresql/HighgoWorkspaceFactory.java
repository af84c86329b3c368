/*
 * Creates HighgoDB workspaces: the static helper adds fixed Unicode, UTF-8 encoding and timeout
 * options, while openDataSource parses one user:password@url string and forwards the caller's
 * options unchanged; creating a database always throws.
 */
package com.garralin.atlas.datasource.gis.postgresql;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.IWorkspaceFactory;
import com.garralin.atlas.datasource.gis.jdbc.HighgoWorkspace;

/**
 * HighgoDB数据源工厂
 */
public class HighgoWorkspaceFactory implements IWorkspaceFactory {

    /**
     * 快速创建连接，连接超时5秒
     */
    public static IWorkspace openDataSource(String userName, String password, String url){
        String options = "useUnicode=true&characterEncoding=utf8&connectTimeout=5";
        return new HighgoWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace openDataSource(String connectionString, String options, boolean readonly) {
        // Only the first colon splits, so the password may contain colons; input with no colon is
        // rejected.
        String[] segs = connectionString.split(":", 2);
        if(segs.length != 2){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String userName = segs[0];
        // Splitting at the last @ lets the password hold @: for "admin:a@b:c@host/db" the user is
        // "admin", the password "a@b:c" and the URL "host/db".
        int indexOfSeg = segs[1].lastIndexOf("@");
        if(indexOfSeg < 0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        String password = segs[1].substring(0, indexOfSeg);
        String url = segs[1].substring(indexOfSeg + 1);
        if(url.length() <=0){
            throw new IllegalArgumentException("连接参数不正确");
        }
        return new HighgoWorkspace(userName, password, url, options);
    }

    @Override
    public IWorkspace createDataSource(String connectionString, String options) {
        throw new UnsupportedOperationException("不支持创建Highgo数据库");
    }
}
