/*
 * Opens Access databases as AccessWorkspace instances under the factory name "access", returning
 * null when open() fails; every attempt to create a database is refused with
 * UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.mdb;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.AccessWorkspace;

import java.util.Map;

/**
 * MDB数据源访问接口（注：不支持数据创建）
 */
public class MDBWorkspaceFactory implements IWorkspaceFactory {

    @Override
    public String getName() {
        return "access";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        AccessWorkspace workspace = new AccessWorkspace(this, url, userName, password, options);
        // A failed open is reported only by the null result, so callers must check it.
        if (workspace.open())
            return workspace;
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password, Map options) {
        throw new UnsupportedOperationException("不支持创建MDB数据库");
    }
}
