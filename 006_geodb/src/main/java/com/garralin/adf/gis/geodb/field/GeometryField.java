/*
 * Column description for a shape column that adds geometry type, coordinate type and spatial
 * reference system to Field. Lombok generates getters and setters for these three. The named
 * constructors fix the type to Shape and get length 50 from Field. The no-argument one leaves the
 * type null.
 */
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GeometryField extends Field implements IField {
    private GeometryType geometryType;
    /**
     * Stays XY unless the five-argument constructor or the setter replaces it.
     */
    protected CoordinateType coordinateType = CoordinateType.XY;
    private ISpatialReferenceSystem spatialReferenceSystem;

    public GeometryField() {
    }

    public GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem) {
        super(name, aliasName, FieldType.Shape);
        this.geometryType = geometryType;
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    public GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem, CoordinateType coordinateType) {
        super(name, aliasName, FieldType.Shape);
        this.geometryType = geometryType;
        this.spatialReferenceSystem = spatialReferenceSystem;
        this.coordinateType = coordinateType;
    }
}
