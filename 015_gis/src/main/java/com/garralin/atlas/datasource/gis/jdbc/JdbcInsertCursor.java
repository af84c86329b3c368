/*
 * Builds one parameterized INSERT from a table's fields and then writes one feature per
 * insertFeature call through the workspace. The constructor and insertFeature walk
 * table.getFields() with the same skip rules: the object-id field is skipped, and for a feature
 * class the shape field gets special handling. Each bound value therefore lines up with its
 * placeholder only while the field list is unchanged between construction and insert. The
 * row-based, read, update and delete methods return fixed null or false values without touching
 * the database. release closes the Statement the constructor opened.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.JdbcWorkspace;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JdbcInsertCursor implements ICursor, IFeatureCursor {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Connection connection;
    private JdbcWorkspace workspace;
    private ITable table;
    private IFields fields;
    private String insertSql;
    /**
     * Created in the constructor and closed in release; inserts themselves run through
     * workspace.doSql, not through this statement.
     */
    private Statement statement;

    protected JdbcInsertCursor(JdbcWorkspace datasource, ITable table) {
        try {
            workspace = datasource;
            connection = datasource.getConnection();
            this.table = table;
            fields = table.getFields();
            statement = connection.createStatement();

            List<String> fieldList = new ArrayList<>();
            List<String> valueList = new ArrayList<>();
            for (IField field : table.getFields()) {
                // Case-insensitive match; the object-id column gets neither a column name nor a
                // placeholder.
                if (field.getName().equalsIgnoreCase(table.getOidFieldName()))
                    continue;
                if (table instanceof IFeatureClass) {
                    if (field.getName().equalsIgnoreCase(((IFeatureClass) table).getShapeFieldName())) {
                        // SRID 0 is used when the feature class has no spatial reference.
                        int srid =
                                ((IFeatureClass) table).getSpatialReference() == null ? 0 :
                                        ((IFeatureClass) table).getSpatialReference().getSrid();
                        fieldList.add(field.getName());
                        valueList.add(String.format("ST_GeomFromWKB(?,%d)", srid));
                        continue;
                    }
                }
                fieldList.add(field.getName());
                valueList.add("?");
            }
            // Example: fields OBJECTID, SHAPE, NAME with SRID 4326 give "INSERT INTO t
            // (SHAPE,NAME) VALUES (ST_GeomFromWKB(?,4326),?)"; table and column names are inserted
            // unquoted.
            insertSql = String.format("INSERT INTO %s (%s) VALUES (%s)", table.getName(), String.join(",", fieldList), String.join(",", valueList));

        } catch (Throwable e) {
            // Rethrows the original throwable unchanged, so a checked SQLException can leave the
            // constructor without a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final IFields getFields() {
        return fields;
    }

    @Override
    public final IFeature nextFeature() {
        return null;
    }

    @Override
    public final IRow nextRow() {
        return null;
    }

    @Override
    public final boolean flush() {
        return true;
    }

    @Override
    public final void release() {
            // flush here always returns true, so in practice this only closes the statement. A
            // close failure is logged rather than rethrown.
            try
            {
                flush();
                if(statement != null)
                {
                    statement.close();
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally {
                // Nulling the statement makes a second release skip close.
                statement = null;
            }
    }

    @Override
    public final boolean insertRow(IRow buffer) {
        return false;
    }

    @Override
    public final boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public final boolean deleteRow() {
        return false;
    }

    @Override
    public final boolean insertFeature(IFeature buffer) {
        try {
            List<Object> valueList = new ArrayList<>();
            for (IField field : table.getFields()) {
                if (field.getName().equalsIgnoreCase(table.getOidFieldName()))
                    continue;
                if (table instanceof IFeatureClass) {
                    if (field.getName().equalsIgnoreCase(((IFeatureClass) table).getShapeFieldName())) {
                        // The value is cast to IGeometry, so a non-geometry value in the shape
                        // field throws ClassCastException; a null geometry binds SQL NULL.
                        IGeometry geometry = (IGeometry) buffer.getValue(field.getName());
                        if (geometry == null) {
                            valueList.add(null);
                        } else {
                            valueList.add(geometry.toWkb());
                        }
                        continue;
                    }
                }
                if (field.getFieldType() == FieldType.DateTime) {
                    if (buffer.getValue(field.getName()) == null) {
                        valueList.add(null);
                    } else {
                        // A non-null DateTime value must be a java.util.Date; it is converted to a
                        // Timestamp with the same millisecond time.
                        valueList.add(new Timestamp(((Date) buffer.getValue(field.getName())).getTime()));
                    }
                } else {
                    valueList.add(buffer.getValue(field.getName()));
                }
            }

            // doSql returns the affected row count. One inserted row gives 1, so true; 0 gives
            // false.
            int count = workspace.doSql(insertSql, valueList.toArray());
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Failures propagate unchanged to the caller.
            throw e;
        }
    }

    @Override
    public final boolean updateFeature(IFeature feature) {
        return false;
    }

    @Override
    public final boolean deleteFeature() {
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
