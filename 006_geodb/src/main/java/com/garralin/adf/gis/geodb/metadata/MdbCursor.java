/*
 * Adapts a Jackcess table to the row and feature cursor interfaces. The filtering constructor
 * settles which fields the cursor reports and opens an iterator over the table. Each nextRow or
 * nextFeature call then consumes one Jackcess row and copies its columns into a new Row or
 * Feature, with the object-id column going to setObjectId and, for features, the shape column
 * turned into geometry by the workspace. insertRow writes one row by column position, while the
 * update and delete methods report false. release clears the iterator; the two-argument
 * constructor never creates one, so reads on such a cursor return null from the start.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jackcess 游标对象
 */
class MdbCursor implements ICursor, IFeatureCursor {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    protected JackessWorkspace workspace;
    protected Table mdbTable;
    /**
     * Iterator over every row of mdbTable; it is null after the two-argument constructor or after
     * release, and in both cases nextRow and nextFeature return null.
     */
    protected Iterator<Row> rowIterator;
    protected ITable table;
    /**
     * Set only when the table also implements IFeatureClass; nextFeature dereferences it, so
     * feature reads need a cursor built on such a table.
     */
    protected IFeatureClass featureClass;
    /**
     * Either the full field set of the table or the subset named by the filter; it is handed to
     * every Row or Feature the read methods build.
     */
    protected IFields fields;

    /**
     * mdb 使用迭代器获取一条行
     * @param mdbWorkspace 工作空间
     * @param table 表对象
     * @param filter 查询条件
     */
    protected MdbCursor(final JackessWorkspace mdbWorkspace, final ITable table, final IQueryFilter filter) {
        this.workspace = mdbWorkspace;
        // The table must be an AccessTable, otherwise this cast throws ClassCastException; its
        // Jackcess table is what the cursor reads and writes.
        this.mdbTable = ((AccessTable)table).table;
        this.table = table;
        if (table instanceof IFeatureClass) {
            this.featureClass = (IFeatureClass) table;
        }
        //确定子字段
        if(filter!=null && filter.getSubFields()!=null && !filter.getSubFields().equals("*")){
            List<IField> subFields = new ArrayList<>();
            String[] _subFields = filter.getSubFields().split(",");
            for (String item : _subFields) {
                int fIndex = table.getFields().findFieldIndex(item.trim());
                if (fIndex > -1) {
                    subFields.add(table.getFields().getField(fIndex));
                }
            }
            fields=new Fields(subFields);
        }else{
            fields=table.getFields();
        }
        // The iterator covers the whole table, because the filter contributes only its sub-field
        // list.
        this.rowIterator = this.mdbTable.iterator();
    }

    /**
     * 构造游标，不创建行迭代器
     * @param mdbWorkspace 工作空间
     * @param table 表对象
     */
    protected MdbCursor(final JackessWorkspace mdbWorkspace, final ITable table) {
        this.workspace = mdbWorkspace;
        this.mdbTable = ((AccessTable)table).table;
        this.table = table;
        if (table instanceof IFeatureClass) {
            this.featureClass = (IFeatureClass) table;
        }
        fields=table.getFields();
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    @Override
    public IRow nextRow() {
        // Returns null once the rows are exhausted or after release.
        if (this.rowIterator != null && this.rowIterator.hasNext()) {
            Row aRow = this.rowIterator.next();
            com.garralin.adf.gis.geodb.cursor.Row outRow=
                    new com.garralin.adf.gis.geodb.cursor.Row(this.table,
                            this.table.getOidFieldName(),
                            this.getFields());
            // Every Jackcess column is copied, not only those in fields. The column whose name
            // equals the OID field name, ignoring case, goes to setObjectId and the rest go to
            // setValue under the column name.
            List<? extends Column> columns=mdbTable.getColumns();
            for (Column item : columns){
                if (item.getName().equalsIgnoreCase(this.table.getOidFieldName())) {
                    outRow.setObjectId(aRow.get(item.getName()));
                } else{
                    outRow.setValue(item.getName(), aRow.get(item.getName()));
                }
            }
            return outRow;
        }
        return null;
    }

    @SneakyThrows
    @Override
    public boolean insertRow(IRow buffer) {
        try {
            List<Object> rowData = new ArrayList<>();

            // addRow takes values by position, so rowData must hold exactly one entry per column
            // in getColumns order; leaving a column out instead of adding null would shift every
            // later value.
            List<? extends Column> columns=this.mdbTable.getColumns();
            for (Column item : columns){
                IField field = buffer.getFields().findField(item.getName());
                // Null is written for columns the buffer lacks, for auto-number columns so that
                // Jackcess assigns the value, and for Shape fields, so no geometry is stored by
                // this path.
                if (field == null) {
                    rowData.add(null);
                } else if (item.isAutoNumber()) {
                    rowData.add(null);

                } else if (field.getFieldType() == FieldType.Shape) {
                    rowData.add(null);

                } else {
                    rowData.add(buffer.getValue(item.getName()));
                }
            }
            // A failing write leaves the method as IOException through @SneakyThrows; true is
            // returned only after addRow completes.
            this.mdbTable.addRow(rowData.toArray());
        } catch (IOException e) {
            throw e;
        }
        return true;
    }

    @Override
    public boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }

    @Override
    public IFeature nextFeature() {
        // Same column loop as nextRow, except that the column matching the shape field name is
        // converted by workspace.toGeometry and set as the feature's geometry.
        if (this.rowIterator != null && this.rowIterator.hasNext()) {
            Row aRow = this.rowIterator.next();
            IFeature outFeature = new Feature(this.featureClass,
                    this.featureClass.getOidFieldName(), this.featureClass.getShapeFieldName(), this.getFields());
            List<? extends Column> columns=mdbTable.getColumns();
            for (Column item : columns){
                 if (item.getName().equalsIgnoreCase(this.table.getOidFieldName())) {
                    outFeature.setObjectId(aRow.get(item.getName()));
                } else if(item.getName().equalsIgnoreCase(this.featureClass.getShapeFieldName())) {
                    outFeature.setGeometry(this.workspace.toGeometry(aRow.get(item.getName())));
                }else {
                    outFeature.setValue(item.getName(), aRow.get(item.getName()));
                }
            }
            return outFeature;
        }
        return null;
    }

    @Override
    public boolean insertFeature(IFeature buffer) {
        // Goes through insertRow, so the feature's geometry is written as null.
        return this.insertRow(buffer);
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        return false;
    }

    @Override
    public boolean deleteFeature() {
        return false;
    }

    @Override
    public void release() {
        // Only the iterator is dropped here; later reads return null and nothing else is closed.
        this.rowIterator = null;
    }

}
