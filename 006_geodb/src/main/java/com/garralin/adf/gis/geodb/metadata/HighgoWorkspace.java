package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;

import java.util.Map;

/**
 * 瀚高
 */
public class HighgoWorkspace extends PgWorkspace{

    public HighgoWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    @Override
    public String getDriverClassName() {
        // jdbc驱动程序名
        return "com.highgo.jdbc.Driver";
    }

    @Override
    public String getJdbcUrl() {
        // Connection options, if any, are appended as a query string after the url.
        String sUrl = "jdbc:highgo://" + this.url;
        if (this.options != null && this.options.size() > 0) {
            sUrl += "?" + getConnectOptionsStr();
        }
        return sUrl;
    }

    @Override
    public String getConnectionString() {
        // This string embeds the password as written.
        return String.format("highgo://%s:%s@%s",this.userName,this.password,this.url);
    }

    @Override
    protected ICursor openCursor(ITable table) {
        // Writing goes through the Highgo COPY cursor.
        return new HighgoBulkCursor(this,table);
    }
}
