/*
 * Opens and creates Access database workspaces through the Jackcess library under the factory name
 * "mdb". Opening returns the workspace only when its open() succeeds, and null otherwise. Creation
 * builds a new database file and attaches it to a workspace directly, skipping open().
 */
package com.garralin.adf.gis.geodb.mdb;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.JackessWorkspace;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MDBJackessWorkspaceFactory implements IWorkspaceFactory {
    @Override
    public String getName() {
        return "mdb";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        JackessWorkspace workspace = new JackessWorkspace(this, url, userName, password, options);
        if (workspace.open())
            return workspace;
        return null;
    }

    @SneakyThrows
    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password, Map options) {
        try {
            File file = new File(url);
            // Refuses to overwrite an existing file by raising IOException, which @SneakyThrows
            // lets escape without a throws clause.
            if (file.exists()) {
                throw new IOException(url + " 已存在");
            }
            Database database;
            // The format follows the extension, ignoring case: "data.ACCDB" gets V2010, while
            // "data.mdb" or a name without an extension gets V2003.
            if (file.getName().toLowerCase().endsWith(".accdb"))
                database = DatabaseBuilder.create(Database.FileFormat.V2010, file);
            else
                database = DatabaseBuilder.create(Database.FileFormat.V2003, file);
            JackessWorkspace workspace = new JackessWorkspace(this, url, userName, password, options);
            workspace.database = database;
            return workspace;
        }catch (IOException ex) {
            throw ex;
        }
    }
}
