package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.GeometryType;
import com.garralin.atlas.datasource.gis.basic.IEnvelope;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialReferenceSystem;
import com.garralin.atlas.datasource.gis.vector.FeatureType;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureClass;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ogr dataSource and the row operations (deleteRow, count, getFields) are inherited from
 * OgrTable. This class adds geometry metadata and the feature cursors.
 */
final class OgrFeatureClass extends OgrTable implements IFeatureClass {
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/** 构造要素类
     * @param workspace 要素类所在的工作空间
     * @param name 要素类的名称
     * @param aliasName 要素类的别名
     * @param featureType 要素类的类型
     */
	protected OgrFeatureClass(IWorkspace workspace, String name, String aliasName, FeatureType featureType) {
		super(workspace, name, aliasName); //调用父类的构造函数
		this.type = DatasetType.FeatureClass;
		this.featureType = featureType;
	}
	
	/** 获取要素类的要素类型
     * @return FeatureType
     */
	@Override
	public final FeatureType getFeatureType() {
		return this.featureType;
	}	

	/** 设置要素类的要素类型
     * @param featureType 要素类型
     */
	@SuppressWarnings("unused")
	private void setFeatureType(FeatureType featureType) {
		this.featureType = featureType;
	}
	
	/** 获取要素类的几何类型
     * @return GeometryType
     */
	@Override
	public final GeometryType getGeometryType() {
		return this.geometryType;
	}	

	/** 设置要素类的几何类型
     * @param geometryType 几何类型
     */
	protected final void setGeometryType(GeometryType geometryType) {
		this.geometryType = geometryType;
	}	

	/** 获取要素类所属的要素集名称
     * @return String类型
     */
	@Override
	public final String getFeatureDatasetName() {
		return this.featureDatasetName;
	}	

	/** 设置要素类所属的要素集名称
     * @param featureDatasetName 要素集名称
     */
	@SuppressWarnings("unused")
	private void setFeatureDatasetName(String featureDatasetName) {
		this.featureDatasetName = featureDatasetName;
	}	

	/** 获取要素类的容差
     * @return double类型
     */
	@Override
	public final Double getTolerance() {
		// tolerance is a boxed Double and stays null until set.
		return this.tolerance;
	}	

	/** 设置要素类的容差
     * @param tolerance 要素容差
     */
	@SuppressWarnings("unused")
	private void setTolerance(Double tolerance) {
		this.tolerance = tolerance;
	}	

	/** 判断要素类是否具有M值
     * @return bool类型
     */
	@Override
	public final boolean isHasM() {
		return this.hasM;
	}	

	/** 设置要素类是否具有M值
     * @param hasM 是否具有M值
     */
	protected final void setHasM(boolean hasM) {
		this.hasM = hasM;
	}	

	/** 判断要素类是否具有Z值
     * @return bool类型
     */
	@Override
	public final boolean isHasZ() {
		return this.hasZ;
	}	

	/** 设置要素类是否具有Z值
     * @param hasZ 是否具有Z值
     */
	protected final void setHasZ(boolean hasZ) {
		this.hasZ = hasZ;
	}	

	/** 获取坐标参考系
     * @return ISpatialReferenceSystem
     */
	@Override
	public final ISpatialReferenceSystem getSpatialReference() {
		return this.spatialReference;
	}	

	/** 设置坐标参考系
     * @param spatialReferenceSys 坐标参考系
     */
	protected final void setSpatialReference(ISpatialReferenceSystem spatialReferenceSys) {
		this.spatialReference = spatialReferenceSys;
	}	

	/** 获取几何字段名称
     * @return String类型
     */
	@Override
	public final String getShapeFieldName() {
		return this.shapeFieldName;
	}	

	/** 设置几何字段的名称
     * @param shapeFieldName 几何字段名
     */
	protected final void setShapeFieldName(String shapeFieldName) {
		this.shapeFieldName = shapeFieldName;
	}	

	/** 获取要素类的外包矩形
     * @return IEnvelope类型
     */
	@Override
	public final IEnvelope getExtent() {
		return this.extent;
	}	

	/** 设置要素类的外包矩形
     * @param extent 外包矩形
     */
	protected final void setExtent(IEnvelope extent) {
		this.extent = extent;
	}	

	/** 更新要素类的外包矩形
     * @return IEnvelope类型
     */
	@Override
	public final IEnvelope updateExtent() {
		return null;
	}	

	/** 修改要素类的外包矩形
     * @param extent 外包矩形
     * @return bool类型，是否修改成功
     */
	@Override
	public final boolean changeExtent(IEnvelope extent) {
		return false;
	}	

	/** 为要素类的空间字段创建空间索引
     * @return bool类型，是否创建成功
     */
	@Override
	public final boolean createSpatialIndex() {
		// Callers must treat false as "not supported here", not as a failure worth retrying.
		// deleteSpatialIndex behaves the same way.
		logger.error("不支持创建空间索引");
		return false;
	}	

	/** 删除要素类的空间索引
     * @return bool类型，是否删除成功
     */
	@Override
	public final boolean deleteSpatialIndex() {
		logger.error("不支持删除空间索引");
		return false;
	}
	
	/** 在要素类中查询要素
     * @param filter 查询条件
     * @return IFeatureCursor类型
     */
	@Override
	public final IFeatureCursor searchFeature(IQueryFilter filter) {
		// Searching and updating build the same cursor. Updates go through the cursor's
		// updateFeature on the feature it read last. Each new cursor resets the layer's read
		// position.
		return new OgrCursor(this.dataSource, this, filter);
	}

	/** 将新要素插入要素类
     * @return IFeatureCursor类型
     */
	@Override
	public final IFeatureCursor insertFeature() {
		// A null filter means the cursor uses the table's full field list and sets no filter.
		return new OgrCursor(this.dataSource, this, null);
	}
	
	/** 更新满足条件的要素
     * @return IFeatureCursor类型
     * @param filter 查询条件
     */
	@Override
	public final IFeatureCursor updateFeature(IQueryFilter filter) {
		return new OgrCursor(this.dataSource, this, filter);
	}
	
	/** 根据oid删除要素
     * @param oid 要素oid
     * @return bool类型,是否删除成功
     */
	@Override
	public final boolean deleteFeature(int oid) {
		return this.deleteRow(oid);
	}
	
	/** 删除要素类中满足条件的要素
     * @param filter 查询条件
     * @return bool类型,是否删除成功
     */
	@Override
	public final boolean deleteFeature(IQueryFilter filter) {
		return this.deleteRow(filter);
	}

	/** 获取要素类中满足条件的要素个数
     * @param filter 查询条件
     * @return 满足条件要素数量
     */
	@Override
	public final long featureCount(IQueryFilter filter) {
		return this.count(filter);
	}

	/** 根据oid获取要素
     * @param oid 要素oid
     * @return IFeature类型,不存在时返回null
     */
	@Override
	public final IFeature getFeature(int oid) {
		// The layer is looked up by name on every call. The dataset name must match an ogr layer
		// name, otherwise the lookup returns null and the next line throws.
		Layer ogrLayer = this.dataSource.GetLayerByName(this.getName());
		Feature ogrFeature = ogrLayer.GetFeature(oid);
		if (ogrFeature == null) {
			return null;
		}
		
		String strOidField = OgrFeatureWorkspace.getOidField(ogrLayer);
		IFeature feature = new com.garralin.atlas.datasource.gis.vector.Feature(strOidField, OgrFeatureWorkspace.getShapeField(ogrLayer), this.getFields());
		// The OGR FID is a long narrowed to int, so FIDs above 2147483647 wrap to negative object
		// ids.
		feature.setObjectId((int)ogrFeature.GetFID());
    	feature.setGeometry(GeometryFactory.createGeometry(ogrFeature.GetGeometryRef()));				    	
    	
    	OgrFeatureWorkspace.fillRow(strOidField, ogrFeature, feature);
    	
		return feature;
	}

	/** 创建一个Feature
     * @return IFeature类型,新建的要素
     */
	@Override
	public final IFeature createFeature() {
		// shapeFieldName is null until setShapeFieldName is called. The feature is not written to
		// the layer until it is passed to an insert cursor.
		return new com.garralin.atlas.datasource.gis.vector.Feature(oidFieldName, shapeFieldName, getFields());
	}
	
	/** 要素类类型
	*/
	protected FeatureType featureType = FeatureType.Unknown;
	
    /** 几何类型
	*/
	protected GeometryType geometryType = GeometryType.Unknown;
	
    /** 要素类所属的要素集名称
	*/
	protected String featureDatasetName;
	
    /** 要素类容差
	*/
	protected Double tolerance;
	
    /** 要素类是否具有M值
	*/
	protected boolean hasM = false;
	
    /** 要素类是否具有Z值
	*/
	protected boolean hasZ = false;

    /** 要素类坐标参考系
	*/
	protected ISpatialReferenceSystem spatialReference = null;
	
    /** 要素类几何字段
	*/
	protected String shapeFieldName = null;
	
    /** 要素类外包矩形
	*/
	protected IEnvelope extent = null;
}
