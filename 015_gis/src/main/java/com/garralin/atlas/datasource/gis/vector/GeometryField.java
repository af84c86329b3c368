/*
 * A field definition for the shape column. It adds a geometry type, Z and M flags, and a spatial
 * reference to the inherited Field settings. Both constructors that take arguments fix the field
 * type to Geometry. equals, hashCode and toString work only on the four geometry properties, not
 * on the inherited name, alias or type. Two geometry fields with different names are therefore
 * equal when those four properties match.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;

/**
 * 几何字段
 */
public class GeometryField extends Field {

    /**
     * 几何类型
     */
    private GeometryType geometryType;

    /**
     * 是否包含Z轴
     * */
    private Boolean hasZ = false;

    /**
     * 是否包含M值
     * */
    private Boolean hasM = false;

    /**
     * 空间参考
     * */
    private ISpatialReferenceSystem spatialReferenceSystem;

    /**
     * Leaves geometryType and spatialReferenceSystem null and both flags false. The inherited
     * settings are whatever Field's no-argument constructor gives.
     */
    public GeometryField() {
    }

    public GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem) {
        // The name and alias go to Field, and the field type is always Geometry here.
        super(name, aliasName, FieldType.Geometry);

        this.geometryType = geometryType;
        this.spatialReferenceSystem = spatialReferenceSystem;

        this.hasZ = false;
        this.hasM = false;
    }

    /**
     * Private, so only this class can build a field with explicit Z and M flags.
     */
    private GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem, boolean hasZ, boolean hasM) {
        super(name, aliasName, FieldType.Geometry);

        this.geometryType = geometryType;
        this.spatialReferenceSystem = spatialReferenceSystem;

        this.hasZ = false;
        this.hasZ = hasZ;
        this.hasM = hasM;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    public Boolean getHasZ() {
        return hasZ;
    }

    public Boolean getHasM() {
        return hasM;
    }

    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        return spatialReferenceSystem;
    }

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * The flags are boxed, so null can be stored. equals and hashCode treat null as a distinct
     * value.
     */
    public void setHasZ(Boolean hasZ) {
        this.hasZ = hasZ;
    }

    public void setHasM(Boolean hasM) {
        this.hasM = hasM;
    }

    public void setSpatialReferenceSystem(ISpatialReferenceSystem spatialReferenceSystem) {
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    /**
     * Does not call super.equals, so the inherited name, alias, length and other Field state are
     * never compared.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GeometryField)) return false;
        GeometryField other = (GeometryField) o;
        Object this$hasZ = this.getHasZ(), other$hasZ = other.getHasZ();
        // Null-safe comparison: two nulls match, while one null against a value does not.
        if (this$hasZ == null ? other$hasZ != null : !this$hasZ.equals(other$hasZ)) return false;
        Object this$hasM = this.getHasM(), other$hasM = other.getHasM();
        if (this$hasM == null ? other$hasM != null : !this$hasM.equals(other$hasM)) return false;
        Object this$geometryType = this.getGeometryType(), other$geometryType = other.getGeometryType();
        if (this$geometryType == null ? other$geometryType != null : !this$geometryType.equals(other$geometryType))
            return false;
        Object this$spatialReferenceSystem = this.getSpatialReferenceSystem(), other$spatialReferenceSystem = other.getSpatialReferenceSystem();
        if (this$spatialReferenceSystem == null ? other$spatialReferenceSystem != null : !this$spatialReferenceSystem.equals(other$spatialReferenceSystem))
            return false;
        return true;
    }

    /**
     * True for any GeometryField, including subclasses. The method is final, so subclasses cannot
     * narrow it.
     */
    protected final boolean canEqual(Object other) {
        return other instanceof GeometryField;
    }

    /**
     * Mixes the same four properties as equals, so equal objects hash alike. Each step multiplies
     * by 59 and adds the property's hash, or 43 for null. With all four null, the steps give 102,
     * 6061, 357642 and then 21100921.
     */
    public int hashCode() {
        int result = 1;
        Object $hasZ = this.getHasZ();
        result = result * 59 + ($hasZ == null ? 43 : $hasZ.hashCode());
        Object $hasM = this.getHasM();
        result = result * 59 + ($hasM == null ? 43 : $hasM.hashCode());
        Object $geometryType = this.getGeometryType();
        result = result * 59 + ($geometryType == null ? 43 : $geometryType.hashCode());
        Object $spatialReferenceSystem = this.getSpatialReferenceSystem();
        result = result * 59 + ($spatialReferenceSystem == null ? 43 : $spatialReferenceSystem.hashCode());
        return result;
    }

    /**
     * Prints only the geometry properties; the field name is not included.
     */
    public String toString() {
        return "GeometryField(geometryType=" + this.getGeometryType() + ", hasZ=" + this.getHasZ() + ", hasM=" + this.getHasM() + ", spatialReferenceSystem=" + this.getSpatialReferenceSystem() + ")";
    }
}
