/*
 * Exercises PostgresWorkspace against a live PostGIS database that createDatabase builds fresh
 * before all tests and dropDatabase removes afterwards, and every test shares one static
 * workspace. The tests create feature classes, tables and mosaic datasets; insert, search, count,
 * update and delete rows; read field types back from metadata; and apply spatial filters. Several
 * tests check that getInTransaction is false after a rollback or after a failed create or delete.
 * Each test works on dataset names of its own, so no cleanup is needed between them.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.WorkspaceManager;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.basic.QueryFilter;
import com.garralin.atlas.datasource.gis.basic.SpatialFilter;
import com.garralin.atlas.datasource.gis.basic.SpatialReferenceSystemType;
import com.garralin.atlas.datasource.gis.raster.PixelDataType;
import com.garralin.atlas.datasource.gis.vector.Field;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.GeometryField;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IMosaicDataset;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs against the PostGIS server of scripts/hosts.sh (atlas/atlas on localhost:5432) in a database
 * of its own. Geometries stay null: every geometry value goes through GDAL's natives, absent here.
 */
class PostgresWorkspaceTest {
    /**
     * The database is created afresh for each run, and dropping it first clears anything an
     * interrupted run left behind.
     */
    private static final String DB = "gis015_test";
    private static PostgresWorkspace workspace;

    @BeforeAll
    static void createDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             Statement s = c.createStatement()) {
            // Runs from the atlas database because PostgreSQL cannot drop the database a session
            // is connected to; FORCE ends other sessions that would otherwise block the drop.
            s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + DB);
        }
        // A second connection, this time to the new database, because PostGIS must be enabled in
        // each database that uses it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB, "atlas", "atlas");
             Statement s = c.createStatement()) {
            s.execute("CREATE EXTENSION IF NOT EXISTS postgis");
        }
        // The third argument names host, port and database in a single string.
        workspace = (PostgresWorkspace) WorkspaceManager.openPostgresqlDataSource("atlas", "atlas", "localhost:5432/" + DB);
        assertTrue(workspace.open());
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        // The shared workspace is closed before its database is dropped.
        workspace.close();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/atlas", "atlas", "atlas");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
        }
    }

    /**
     * Builds the same five-column point class under any name, so tests can share the layout
     * without sharing a table. objectid is both a column and the key, and shape is the geometry
     * with no spatial reference. name gets the alias 名称 and a length of 20.
     */
    private static IFeatureClass createRoads(String name) {
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        fields.addField(new GeometryField("shape", "shape", GeometryType.Point, null));
        fields.addField(new Field("name", "名称", FieldType.String, 20));
        fields.addField(new Field("height", "height", FieldType.Double));
        fields.addField(new Field("built", "built", FieldType.DateTime));
        return workspace.createFeatureClass(name, fields, "objectid", "shape");
    }

    @Test
    void writesAndReadsFeaturesOfACreatedFeatureClass() {
        IFeatureClass roads = createRoads("roads");
        assertTrue(workspace.datasetExist(DatasetType.FeatureClass, "roads"));

        // Inserts three features: heights 0.5, 1.5 and 2.5, and built dates of 86,400,000 ms times
        // 1, 2 and 3, that is one to three days after the epoch.
        IFeatureCursor insert = roads.insertFeature();
        String[] names = {"a", "b", "c"};
        for (int i = 0; i < names.length; i++) {
            IFeature feature = roads.createFeature();
            feature.setValue("name", names[i]);
            feature.setValue("height", i + 0.5);
            feature.setValue("built", new Date(86_400_000L * (i + 1)));
            assertTrue(insert.insertFeature(feature));
        }
        // The insert cursor is released before the search opens, so the reads come after all three
        // inserts.
        insert.release();

        QueryFilter higher = new QueryFilter();
        // Only b (1.5) and c (2.5) pass this filter, so two names are read back.
        higher.setWhereClause("height > 1");
        IFeatureCursor search = roads.searchFeature(higher);
        Map<String, Object[]> read = new HashMap<>();
        for (IFeature feature; (feature = search.nextFeature()) != null; ) {
            // No shape was set, so each feature's geometry comes back null.
            assertNull(feature.getGeometry());
            read.put((String) feature.getValue("name"), new Object[]{feature.getValue("height"), feature.getValue("built")});
        }
        search.release();
        assertEquals(2, read.size());
        assertEquals(1.5, read.get("b")[0]);
        // c was built on day 3, which is 259,200,000 ms. The value must come back as a
        // java.sql.Timestamp, because Timestamp.equals only matches another Timestamp.
        assertEquals(new Timestamp(86_400_000L * 3), read.get("c")[1]);

        // A null filter counts all three rows; deleting name 'a' then leaves two.
        assertEquals(3, roads.featureCount(null));
        assertEquals(2, roads.featureCount(higher));
        QueryFilter first = new QueryFilter();
        first.setWhereClause("name = 'a'");
        roads.deleteFeature(first);
        assertEquals(2, roads.featureCount(null));
    }

    /**
     * Only checks that a class whose shape carries Z and M can be created.
     */
    @Test
    void createsAFeatureClassWhoseShapeHasZAndM() {
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        GeometryField shape = new GeometryField("shape", "shape", GeometryType.Point, null);
        shape.setHasZ(true);
        shape.setHasM(true);
        fields.addField(shape);
        workspace.createFeatureClass("towers", fields, "objectid", "shape");
        assertTrue(workspace.datasetExist(DatasetType.FeatureClass, "towers"));
    }

    @Test
    void addsAFieldToATableWhoseFieldsWereNotReadYet() {
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        fields.addField(new Field("name", "name", FieldType.String, 20));
        workspace.creatTable("notes", fields, "objectid");
        // A fresh JdbcTable has not read its fields yet, so addField runs before any field list is
        // loaded, and getFields must then include the new column.
        JdbcTable table = new JdbcTable(workspace, "notes", "notes");
        assertTrue(table.addField(new Field("note", "note", FieldType.String, 20)));
        assertTrue(table.getFields().findFieldIndex("note") >= 0);
    }

    @Test
    void beginsATransactionAfterARollback() {
        // The flag must be false after the rollback, and a second begin and commit must then
        // succeed.
        workspace.beginTransaction();
        workspace.rollbackTransaction();
        assertFalse(workspace.getInTransaction());
        workspace.beginTransaction();
        workspace.commitTransaction();
    }

    @Test
    void fieldTypesReadBackFromTheMetadataAsWritten() {
        createRoads("bridges");
        Map<String, FieldType> types = new HashMap<>();
        // Types are read back from database metadata rather than from the Fields used to create
        // bridges, so each of the five must survive the round trip.
        List<IField> fields = new ArrayList<>(workspace.queryFields("bridges"));
        for (IField field : fields) {
            types.put(field.getName(), field.getFieldType());
        }
        assertEquals(FieldType.Int, types.get("objectid"));
        assertEquals(FieldType.Geometry, types.get("shape"));
        assertEquals(FieldType.String, types.get("name"));
        assertEquals(FieldType.Double, types.get("height"));
        assertEquals(FieldType.DateTime, types.get("built"));
    }

    @Test
    void endsTheTransactionWhenCreatingADatasetFails() {
        // parks first exists as a feature dataset, so the feature class, dataset and table of the
        // same name below each fail. After every failure the workspace must be out of its
        // transaction, and creating lakes at the end shows that it still works.
        workspace.creatFeatureDataset("parks", null);
        assertThrows(Exception.class, () -> createRoads("parks"));
        assertFalse(workspace.getInTransaction());
        assertThrows(Exception.class, () -> workspace.creatFeatureDataset("parks", null));
        assertFalse(workspace.getInTransaction());
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        assertThrows(Exception.class, () -> workspace.creatTable("parks", fields, "objectid"));
        assertFalse(workspace.getInTransaction());
        createRoads("lakes");
        assertTrue(workspace.datasetExist(DatasetType.FeatureClass, "lakes"));
    }

    @Test
    void endsTheTransactionWhenCreatingAMosaicDatasetFails() {
        // The second create of scenes fails, yet the first mosaic dataset must remain.
        workspace.createMosaicDataset("scenes", null, 3, PixelDataType.Byte);
        assertThrows(Exception.class, () -> workspace.createMosaicDataset("scenes", null, 3, PixelDataType.Byte));
        assertFalse(workspace.getInTransaction());
        assertTrue(workspace.datasetExist(DatasetType.MosaicDataset, "scenes"));
    }

    @Test
    void keepsAMosaicDatasetWhoseDeleteFails() {
        IMosaicDataset photos = workspace.createMosaicDataset("photos", null, 3, PixelDataType.Byte);
        // A view over gwmd_photos_art stops PostgreSQL from dropping that table without CASCADE,
        // so delete throws. The mosaic dataset and its gwmd_photos_cat table must then still
        // exist, which shows the delete was undone as a whole.
        workspace.doSql("create view photo_types as select typename from gwmd_photos_art");
        assertThrows(Exception.class, photos::delete);
        assertFalse(workspace.getInTransaction());
        assertTrue(workspace.datasetExist(DatasetType.MosaicDataset, "photos"));
        assertTrue(workspace.tableExists("gwmd_photos_cat"));
    }

    @Test
    void deletesAMosaicDatasetWithItsTables() {
        IMosaicDataset imagery = workspace.createMosaicDataset("imagery", null, 3, PixelDataType.Byte);
        // A successful delete returns true and also drops the gwmd_imagery_cat table.
        assertTrue(imagery.delete());
        assertFalse(workspace.getInTransaction());
        assertFalse(workspace.datasetExist(DatasetType.MosaicDataset, "imagery"));
        assertFalse(workspace.tableExists("gwmd_imagery_cat"));
    }

    @Test
    void updatesARowThroughAnUpdateCursor() {
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        fields.addField(new Field("height", "height", FieldType.Double));
        ITable heights = workspace.creatTable("heights", fields, "objectid");
        // The row is inserted with plain SQL and then read through an update cursor opened with a
        // null filter.
        workspace.doSql("insert into heights(height) values (1.0)");

        ICursor update = heights.updateRow(null);
        IRow read = update.nextRow();
        read.setValue("height", 2.0);
        // Writes height 2.0 back through the cursor; the count afterwards must find exactly that
        // one row.
        assertTrue(update.updateRow(read));
        update.release();

        QueryFilter raised = new QueryFilter();
        raised.setWhereClause("height = 2");
        assertEquals(1, heights.count(raised));
    }

    @Test
    void spatialFilterKeepsOnlyTheFeaturesItCovers() {
        IFeatureClass hydrants = createRoads("hydrants");
        // Two points with SRID 0: (1 1) lies inside the square from (0 0) to (2 2) and (5 5) does
        // not, so the count is 1.
        workspace.doSql("insert into hydrants(shape) values (ST_GeomFromText('POINT(1 1)', 0)), (ST_GeomFromText('POINT(5 5)', 0))");

        SpatialFilter filter = new SpatialFilter();
        filter.setGeometry(square());
        assertEquals(1, hydrants.featureCount(filter));
    }

    /**
     * A proxy that answers toWkt with a 2 by 2 square at the origin and returns null for any other
     * method, so the filter can rely only on toWkt.
     */
    private static IGeometry square() {
        return (IGeometry) Proxy.newProxyInstance(IGeometry.class.getClassLoader(), new Class<?>[]{IGeometry.class},
                (proxy, method, args) -> method.getName().equals("toWkt") ? "POLYGON((0 0,2 0,2 2,0 2,0 0))" : null);
    }

    @Test
    void spatialFilterNamingItsFieldUsesTheSridOfTheClass() {
        // A spatial reference with SRID 4326, so the wells shape column is created in that system.
        ISpatialReferenceSystem wgs84 = new ISpatialReferenceSystem() {
            public int getSrid() { return 4326; }
            public String getName() { return "WGS 84"; }
            public SpatialReferenceSystemType getType() { return SpatialReferenceSystemType.Geographic; }
            public String getWkt() { return ""; }
        };
        IFields fields = new Fields();
        fields.addField(new Field("objectid", "objectid", FieldType.Int));
        fields.addField(new GeometryField("shape", "shape", GeometryType.Polygon, wgs84));
        IFeatureClass wells = workspace.createFeatureClass("wells", fields, "objectid", "shape");
        workspace.doSql("insert into wells(shape) values (ST_GeomFromText('POINT(1 1)', 4326))");

        // The square's WKT has no SRID and the filter names shape, so the workspace must give the
        // filter geometry the class SRID 4326; PostGIS rejects comparing geometries of different
        // SRIDs.
        SpatialFilter filter = new SpatialFilter();
        filter.setGeometry(square());
        filter.setGeometryField("shape");
        assertEquals(1, wells.featureCount(filter));
    }
}
