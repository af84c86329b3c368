/*
 * Opens Oracle workspaces by passing the connection details to an SdeOracleWorkspace and returning
 * it only if its open() call succeeds. Creating a database is refused.
 */
package com.garralin.adf.gis.geodb.oracle;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.SdeOracleWorkspace;

import java.util.HashMap;
import java.util.Map;

public class OracleWorkspaceFactory implements IWorkspaceFactory {
    @Override
    public String getName() {
        return "oracle";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password,Map props) {
        // The defaults apply only when the map is null. A caller's own map is used as given, so a
        // non-null map gets no connectTimeout added.
        if(props==null){
            props = new HashMap(){{
                put("connectTimeout",5);
            }};
        }
        IFeatureWorkspace workspace=new SdeOracleWorkspace(this, url, userName, password,props);
        if(workspace.open()){
            return workspace;
        }
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password,Map props)
    {
        throw new UnsupportedOperationException("不支持创建Oracle数据库");
    }
}
