/*
 * Opens PostgreSQL workspaces under the name "postgresql". A PgWorkspace gets the url, credentials
 * and properties and is opened at once. It is returned on success, and null is returned on
 * failure.
 */
package com.garralin.adf.gis.geodb.postgresql;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.PgWorkspace;

import java.util.HashMap;
import java.util.Map;

public class PgWorkspaceFactory implements IWorkspaceFactory {
    @Override
    public String getName() {
        return "postgresql";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map props) {
        if(props==null){
            props = new HashMap(){{
                put("useUnicode", true);
                put("characterEncoding", "utf8");
                put("connectTimeout",5);
            }};
        }
        IFeatureWorkspace workspace=new PgWorkspace(this, url, userName, password,props);
        // A false open() yields null rather than an exception, so callers must check the result
        // before using it.
        if(workspace.open()){
            return workspace;
        }
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password,Map props)
    {
        throw new UnsupportedOperationException("不支持创建postgresql数据库");
    }
}
