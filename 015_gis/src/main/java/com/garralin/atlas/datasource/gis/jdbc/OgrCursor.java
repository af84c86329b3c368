/*
 * Wraps a GDAL OGR layer as a cursor that reads, inserts, updates and deletes rows or features. It
 * opens either on a table's layer, with an optional attribute and spatial filter, or on an SQL
 * result layer that release hands back to the data source. nextRow and nextFeature store the last
 * OGR feature read, and the update and delete methods act on that stored feature, so a read must
 * come first. Writes go through copyRowValues, which maps row values by field name onto typed OGR
 * setters.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.basic.ISpatialFilter;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IFeature;
import com.garralin.atlas.datasource.gis.vector.IFeatureCursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;
import com.garralin.atlas.datasource.gis.vector.Row;

import java.util.Calendar;
import java.util.Date;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;

final class OgrCursor implements ICursor, IFeatureCursor {
	/** 构造游标
     * @param ogrDataSource ogr原生对象
     * @param table 用户传进来的ITable类型数据
     * @param filter 查询条件
     */
	OgrCursor(DataSource ogrDataSource, ITable table, IQueryFilter filter) {
		this.dataSource = ogrDataSource;
		this.layer = ogrDataSource.GetLayerByName(table.getName());
		this.layer.ResetReading(); //开始游标要从索引0开始，需要复位读取进度
		// The layer is fetched by name from a shared data source, so filters left on it by an
		// earlier cursor are cleared before this cursor's own are applied.
		this.layer.SetAttributeFilter(null);
		this.layer.SetSpatialFilter(null);
		
		if (filter != null) {
			layer.SetAttributeFilter(filter.getWhereClause());	//传入候选条件语句
			if (filter instanceof ISpatialFilter) {
				ISpatialFilter sfilter = (ISpatialFilter)filter;
				if (sfilter.getGeometry() != null) {
					// The filter geometry crosses to OGR as WKB and is rebuilt as a native
					// geometry. A spatial filter without a geometry filters by attributes only.
					layer.SetSpatialFilter(org.gdal.ogr.Geometry.CreateFromWkb(sfilter.getGeometry().toWkb()));
				}
			}
			// A null subfield list or "*" reuses the table's fields. Any other value rebuilds the
			// list from every field in the layer definition.
			if (filter.getSubFields() == null || filter.getSubFields().trim().equals("*")) {
				this.fields = table.getFields();
			}
			else {
				//按图层定义重新构建字段列表
				this.fields = new Fields();
				FeatureDefn featureDefn = layer.GetLayerDefn();
		    	for(int j = 0; j < featureDefn.GetFieldCount(); j++) {
		    		IField field = OgrFeatureWorkspace.toField(featureDefn.GetFieldDefn(j));
		    		this.fields.addField(field);
		    	}
			}
		}
		else {
			this.fields = table.getFields();
		}
	}
	
	/** 构造游标
     * @param ogrDataSource ogr原生对象
     * @param sql 查询语句
     */
	OgrCursor(DataSource ogrDataSource, String sql) {
		this.dataSource = ogrDataSource;
		this.fromSql = true;
		//返回查询结果集，使用后需要释放
		this.layer = ogrDataSource.ExecuteSQL(sql);
		this.fields = new Fields();
		FeatureDefn featureDefn = layer.GetLayerDefn();
    	for(int j = 0; j < featureDefn.GetFieldCount(); j++) {
    		IField field = OgrFeatureWorkspace.toField(featureDefn.GetFieldDefn(j));
    		this.fields.addField(field);
    	}
	}

	/** 获取游标属性字段
     * @return 游标属性字段
     */
	@Override
	public final IFields getFields() {
		return this.fields;
	}

	/** 游标读取一行
     * @return 行，没有更多数据时返回null
     */
	@Override
	public final IRow nextRow() {
		// The feature is kept in a field because updateRow and deleteRow act on the last feature
		// read. Null marks the end of the layer.
		this.feature = this.layer.GetNextFeature();
		if (feature == null) {
			return null;
		}
		
		String strOidField = OgrFeatureWorkspace.getOidField(layer);
		IRow row = new Row(strOidField, this.fields);
		row.setObjectId((int)this.feature.GetFID());
		
		OgrFeatureWorkspace.fillRow(strOidField, feature, row);
		
		return row;
	}

	/** 插入一行
     * @param row 行
     * @return 是否已插入
     */
	@Override
	public final boolean insertRow(IRow row) {
		// A new OGR feature is built from the layer definition. CreateFeature returning 0 means
		// success, and any other code gives false.
		Feature inserfeature = new Feature(this.layer.GetLayerDefn());
		copyRowValues(inserfeature, row);
		
		int af = this.layer.CreateFeature(inserfeature);
		if (af == 0) return true;
		
		return false;
	}

	/** 更新一行属性
     * @param row 行
     * @return 是否已更新
     */
	@Override
	public final boolean updateRow(IRow row) {
		// Writes onto the feature from the last read, not onto a feature found by the row's object
		// id.
		this.copyRowValues(this.feature, row);
		
		int af = this.layer.SetFeature(this.feature);	//更新当前feature
		if (af == 0) return true;
		
		return false;
	}

	/** 删除一行
     * @return 是否已删除
     */
	@Override
	public final boolean deleteRow() {
		return this.deleteFeature();
	}

	/** 同步游标的更新
     * @return 是否已更新
     */
	@Override
	public final boolean flush() {
		this.layer.SyncToDisk();
		this.dataSource.SyncToDisk();
		return true;
	}

	/** 释放游标
     */
	@Override
	public final void release() {
		// SQL result layers must go back through ReleaseResultSet. A table layer stays owned by
		// the data source and only has its read position rewound.
		if (this.fromSql == true) {
			this.dataSource.ReleaseResultSet(this.layer); //来自sql的结果集需要释放
		} else {
			this.layer.ResetReading();
		}
	}

	/** 游标读取下一个feature
     * @return Feature
     */
	@Override
	public final IFeature nextFeature() {
		this.feature = this.layer.GetNextFeature();
		if (feature == null) {
			return null;
		}
		
		String strOidField = OgrFeatureWorkspace.getOidField(layer);
		// Unlike nextRow, the feature also gets the layer's shape field name and its geometry
		// wrapped by GeometryFactory.
		IFeature iFeature = new com.garralin.atlas.datasource.gis.vector.Feature(strOidField, OgrFeatureWorkspace.getShapeField(this.layer), this.fields);
		iFeature.setObjectId((int)this.feature.GetFID());
    	iFeature.setGeometry(GeometryFactory.createGeometry(this.feature.GetGeometryRef()));	

    	OgrFeatureWorkspace.fillRow(strOidField, feature, iFeature);
			    	
		return iFeature;
	}

	/** 插入要素
     * @param iFeature 要素
     * @return 是否已插入
     */
	@Override
	public final boolean insertFeature(IFeature iFeature) {
		Feature inserfeature = new Feature(this.layer.GetLayerDefn());
		this.copyRowValues(inserfeature, iFeature);
		
		// The cast needs a geometry whose getObject returns an OGR Geometry, as OgrGeometry does.
		// A null geometry leaves the new feature without one.
		if (iFeature.getGeometry() != null) {
			inserfeature.SetGeometry((Geometry)iFeature.getGeometry().getObject());
		}
		
		int af = this.layer.CreateFeature(inserfeature);
		if (af == 0) return true;
		
		return false;
	}

	/** 更新当前要素
     * @param iFeature 要素
     * @return 是否更新成功
     */
	@Override
	public final boolean updateFeature(IFeature iFeature) {
		this.copyRowValues(this.feature, iFeature);
		
		if (iFeature.getGeometry() != null) {
			this.feature.SetGeometry((Geometry)iFeature.getGeometry().getObject());
		}
		
		int af = this.layer.SetFeature(this.feature);	//更新当前feature
		if (af == 0) return true;
		
		return false;
	}

	/** 删除要素
     * @return 是否删除成功
     */
	@Override
	public final boolean deleteFeature() {		
		// Uses the FID of the last feature read, so a read must come first.
		int af = this.layer.DeleteFeature(this.feature.GetFID());	//删除当前feature
		if (af == 0) return true;
		
		return false;
	}
	
	/** 将行中oid和shape以外的属性值写入要素
	*/
	private void copyRowValues(Feature feature, IRow row) {
    	// Walks the OGR feature's fields and looks each value up by the layer's field name. A
    	// value whose Java type does not match the field type is skipped, which leaves that field
    	// unchanged.
    	for(int i = 0; i < feature.GetFieldCount(); i++) {
			Object value = row.getValue(this.layer.GetLayerDefn().GetFieldDefn(i).GetName());
	    	switch(feature.GetFieldType(i)) {
	    	case 4: // OFTString
	    	case 6: // OFTWideString
	    		if (value instanceof String) {
	    			feature.SetField(i, (String)value);
	    		}
	    		break;
	    	case 0: // OFTInteger
	    		 if (value instanceof Integer) {
	    			feature.SetField(i, (int)value);
				 }
	    		break;
	    	case 12: // OFTInteger64
	    		 if (value instanceof Long) {
	    			feature.SetFieldInteger64(i, (long)value);
				 }
	    		break;
	    	case 2: // OFTReal
	    		 if (value instanceof Double) {
	    			feature.SetField(i, (double)value);
				 }
	    		 else if (value instanceof Float) {
	    			feature.SetField(i, (float)value);
				 }
	    		break;
	    	case 8: // OFTBinary
		    	 if (value instanceof byte[]) {
		    		// A byte array is first made into a String with the default charset and is
		    		// then parsed as hex digits, the same way as a String value.
		    		String buf = new String((byte[])value);
		    		feature.SetFieldBinaryFromHexString(i, buf);
				 }
		    	else if (value instanceof String) {
		    		feature.SetFieldBinaryFromHexString(i, (String)value);
		    	}
	    		break;
	    	case 9: // OFTDate
	    	case 10: // OFTTime
	    	case 11: // OFTDateTime
	    		 if (value instanceof Date) {
	    			// Date, time and datetime fields all receive the full date and time in the
	    			// JVM's default time zone; milliseconds are dropped.
	    			java.util.Calendar ddate = java.util.Calendar.getInstance();
	    			ddate.setTime((Date)value);
	    			// Calendar的月份从0开始，ogr的月份从1开始
	    			feature.SetField(i, ddate.get(Calendar.YEAR), 
	    					ddate.get(Calendar.MONTH) + 1, ddate.get(Calendar.DATE), 
	    					ddate.get(Calendar.HOUR_OF_DAY), ddate.get(Calendar.MINUTE),
	    					ddate.get(Calendar.SECOND), 1);
	    		 }
	    		break;
	    	}
    	}
    	
	}
	
	// 数据源
	private DataSource dataSource;
	// 图层
	private Layer layer;
	// 字段
	private IFields fields;
	// 是否从sql得到的
	private boolean fromSql = false;
	// 当前要素
	private Feature feature = null;
}
