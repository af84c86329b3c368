/*
 * Opens Kingbase workspaces the same way: a KingbaseWorkspace is built from the arguments, opened
 * at once and returned only when open() reports true. Creating a database is not supported.
 */
package com.garralin.adf.gis.geodb.postgresql;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.KingbaseWorkspace;

import java.util.HashMap;
import java.util.Map;

public class KingbaseWorkspaceFactory implements IWorkspaceFactory {
    @Override
    public String getName() {
        return "kingbase";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map props) {
        // Defaults apply only when props is null. The map built here is an anonymous HashMap
        // subclass holding useUnicode, characterEncoding utf8 and connectTimeout 5.
        if(props==null){
            props = new HashMap(){{
                put("useUnicode", true);
                put("characterEncoding", "utf8");
                put("connectTimeout",5);
            }};
        }
        IFeatureWorkspace workspace=new KingbaseWorkspace(this, url, userName, password,props);
        if(workspace.open()){
            return workspace;
        }
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password,Map props)
    {
        throw new UnsupportedOperationException("不支持创建Kingbase数据库");
    }
}
