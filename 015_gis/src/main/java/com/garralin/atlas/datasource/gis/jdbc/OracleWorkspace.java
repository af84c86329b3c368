/*
 * Opens Oracle connections with the thin JDBC driver on top of JdbcWorkspace. Apart from the
 * connection, the connection string and the type name, the dataset, geometry and query methods
 * here return null or false, and synchronize does nothing. Callers therefore receive null for
 * dataset lookups, listings, creation requests and where clauses, and false for existence checks.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.raster.PixelDataType;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureDataset;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IMosaicDataset;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.JdbcWorkspace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

public final class OracleWorkspace extends JdbcWorkspace {

    public OracleWorkspace(String userName, String password, String url, String options) {
        super(userName, password, url, options);
    }

    public final Connection createConnection() {
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            // Example: url "host:port/service" with options "a=1" gives
            // "jdbc:oracle:thin:@host:port/service?a=1"; null or blank options add nothing. Any
            // failure, including a missing driver class, is rethrown as a RuntimeException with
            // the original as cause.
            String dbUrl = String.format("jdbc:oracle:thin:@%s", url);
            if (options != null && options.trim().length() > 0) {
                dbUrl += "?" + options;
            }
            return DriverManager.getConnection(dbUrl, userName, password);
        } catch (Exception e) {
            throw new RuntimeException("连接失败", e);
        }
    }

    public final Object toGeometryValue(IGeometry geometry) {
        return null;
    }

    public final String getConnectionString() {
        return String.format("oracle://%s:%s@%s", userName, password, url);
    }

    public final String getType() {
        return "oracle";
    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    public final List<IDataset> getDatasets() {
        return null;
    }

    public final List<IDataset> getDatasets(boolean bHierarchy, DatasetType... eTypes) {
        return null;
    }

    @Override
    public final List<String> getDatasetNames(boolean bHierarchy, DatasetType eType) {
        return null;
    }

    /**
     * Reports false for every type and name.
     */
    public final boolean datasetExist(DatasetType type, String name) {
        return false;
    }

    public final void synchronize() {
    }

    public final IFeatureDataset openFeatureDataset(String name) {
        return null;
    }

    public final IFeatureDataset creatFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        return null;
    }

    public final IFeatureClass openFeatureClass(String name) {
        return null;
    }

    public final IFeatureClass createFeatureClass(String name, IFields fields, String oidField, String geometryField) {
        return null;
    }

    public final ITable openTable(String name) {
        return null;
    }

    public final ITable creatTable(String name, IFields fields, String oidField) {
        return null;
    }

    public final IMosaicDataset openMosaicDataset(String name) {
        return null;
    }

    public final IMosaicDataset createMosaicDataset(
            String name,
            ISpatialReferenceSystem spatialReferenceSystem,
            int nBandCount,
            PixelDataType nPixelDataType) {
        return null;
    }

    public final String getWhereClause(ITable table, IQueryFilter filter) {
        return null;
    }
}
