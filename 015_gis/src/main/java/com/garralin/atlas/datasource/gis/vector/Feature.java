/*
 * A table row that also carries a geometry. The geometry is kept in its own field and is also
 * written into the row value at the shape field's index.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.basic.IGeometry;

public class Feature extends Row implements IFeature {

    private IGeometry geometry;

    /**
     * The value stays -1 when no shape field name is given. findFieldIndex also returns -1 when
     * the name is not in the schema.
     */
    private int shapeFieldIndex = -1;


    public Feature(String objectIdField, String shapeField, IFields fields){
        super(objectIdField, fields);
        if(shapeField != null && shapeField.length() > 0){
            this.shapeFieldIndex = fields.findFieldIndex(shapeField);
        }
    }

    /**
     * Returns the reference last passed to setGeometry, not the current row value at the shape
     * index.
     */
    public IGeometry getGeometry() {
        return this.geometry;
    }

    public void setGeometry(IGeometry geometry) {
        this.geometry = geometry;
        this.setValue(this.shapeFieldIndex, geometry);
    }

}
