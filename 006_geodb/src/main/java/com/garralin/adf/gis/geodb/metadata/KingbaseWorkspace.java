package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;

import java.util.Map;

/**
 * 金仓
 */
public class KingbaseWorkspace extends PgWorkspace{

    public KingbaseWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    @Override
    public String getDriverClassName() {
        // jdbc驱动程序名
        return "com.kingbase8.Driver";
    }

    @Override
    public String getJdbcUrl() {
        // Options, if any, are appended after "?" on the kingbase8 url.
        String sUrl = "jdbc:kingbase8://" + this.url;
        if (this.options != null && this.options.size() > 0) {
            sUrl += "?" + getConnectOptionsStr();
        }
        return sUrl;
    }

    @Override
    public String getConnectionString() {
        // This string embeds the password as written.
        return String.format("kingbase://%s:%s@%s",this.userName,this.password,this.url);
    }

    @Override
    protected ICursor openCursor(ITable table) {
        // Writing goes through the Kingbase COPY cursor.
        return new KingbaseBulkCursor(this,table);
    }
}
