/*
 * Extends the attribute row with a geometry and the feature class it belongs to. The constructor
 * looks up the shape column's index once. Setting the geometry stores it in its own field and in
 * that column of the value array, so reads by field name or index see the same object.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

public class Feature extends Row implements IFeature {

    /*
     *数据集
     */
    private IFeatureClass featureClass;

    /*
     * 几何对象
     */
    private IGeometry geometry;

    /*
     * 几何字段索引
     */
    private int shapeFieldIndex = -1;

    public Feature(IFeatureClass featureClass, String objectIdField, String shapeField, IFields fields) {
        super((ITable) featureClass, objectIdField, fields);
        this.featureClass = featureClass;
        // With no shape field name, or one the field collection can't find, the index stays -1.
        // The later setValue call then ignores it, so only the geometry field is updated.
        if (shapeField != null && shapeField.length() > 0) {
            this.shapeFieldIndex = fields.findFieldIndex(shapeField);
        }
    }

    /**
     * 获取要素所在的数据集
     *
     * @return
     */
    @Override
    public IFeatureClass getFeatureClass() {
        return featureClass;
    }

    /**
     * 获取几何信息
     *
     * @return
     */
    @Override
    public IGeometry getGeometry() {
        return geometry;
    }

    /**
     * 设置几何信息
     *
     * @param geometry
     */
    @Override
    public void setGeometry(IGeometry geometry) {
        this.geometry = geometry;
        setValue(shapeFieldIndex,geometry);
    }

}
