/*
 * Registers a table from a stored datastore as a vector data service. register validates the name
 * and datastore and opens a JDBC connection to check the table and geometry column. It reads the
 * geometry info, extent and columns from that table. It then starts map server tasks, posts the
 * service to an external update URL, and saves a TbDataServiceEntity and the TbCustomService under
 * one generated id. Class-level @Transactional and @MapserverTransactional wrap every public
 * method.
 */
package com.garralin.atlas.map.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.aop.MapserverTransactional;
import com.garralin.atlas.map.base.bean.AtlasDataConfigBean;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.task.MapserverTaskChain;
import com.garralin.atlas.map.base.task.MapserverTransactionManager;
import com.garralin.atlas.map.base.utils.AtlasVitleResponseUtils;
import com.garralin.atlas.map.base.utils.GeometryUtils;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.dao.TbresCustomServiceRelDao;
import com.garralin.atlas.map.data.dao.TbDataServiceDao;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.data.service.IDataServiceService;
import com.garralin.atlas.map.datasource.bean.DataSourceType;
import com.garralin.atlas.map.datasource.bean.query.DataSourceAccessBean;
import com.garralin.atlas.map.datasource.dao.TbDsDatastoreDao;
import com.garralin.atlas.map.datasource.dto.TbdsDatastore;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.utils.HttpConnectionUtil;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datatable.ITable;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.pumpkin.database.relation.database.bean.GeometryExtent;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@Transactional
@MapserverTransactional
public class DataServiceServiceImpl implements IDataServiceService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private final MapServerClient msClient;

	private final TbDsDatastoreDao datastoreDao;

	private final TbDataServiceDao dataServiceDao;

	final TbCustomServiceDao customServiceDao;

	final TbresCustomServiceRelDao customServiceRelDao;

	final TbresCustomCatalogNodeDao customCatalogNodeDao;

	public DataServiceServiceImpl(MapServerClient msClient, TbDsDatastoreDao datastoreDao, TbDataServiceDao dataServiceDao, TbCustomServiceDao customServiceDao, TbresCustomServiceRelDao customServiceRelDao, TbresCustomCatalogNodeDao customCatalogNodeDao) {
		this.msClient = msClient;
		this.datastoreDao = datastoreDao;
		this.dataServiceDao = dataServiceDao;
        this.customServiceDao = customServiceDao;
		this.customServiceRelDao = customServiceRelDao;
		this.customCatalogNodeDao = customCatalogNodeDao;
	}

	/**
	 * Requires a non-empty name and a sourceId naming an existing datastore. The passed
	 * customService is filled with derived fields and that same object is returned.
	 */
	@Override
	public TbCustomService register(TbCustomService customService) throws Exception {
		String serviceName = customService.getName();
		if (StringUtils.isEmpty(serviceName)) {
			throw new BusinessException("数据服务名不能为空!");
		}
		// These defaults are written onto the caller's object before any check, so they stay set
		// even when a later step throws.
		customService.setCreateTime(new Date());
		customService.setStatus(TbCustomService.AVAILABLE);
		customService.setType(ResourcesTypeConstants.VECTOR_DATA_SOURCE);
		// 1、数据源存在校验
		String dataSourceId = customService.getSourceId();
		TbdsDatastore datastore = datastoreDao.findById(dataSourceId).orElse(null);
		if (datastore == null) {
			throw new BusinessException("数据源不存在");
		}
		DataSourceAccessBean access = new DataSourceAccessBean();
		access.setAddress(datastore.getUrl());
		access.setType(datastore.getDatasourcetype());
		access.setUser(datastore.getUser());
		access.setPassword(datastore.getPassword());

		// The JDBC url is the driver prefix for the datastore type plus the stored address; the
		// same string is later stored as the access address.
		String url=DataSourceType.getPrefix(datastore.getDatasourcetype())+access.getAddress();
		// 2、表、空间字段存在校验
		try (Connection conn = DataSourceManager.getConnection(url,access.getUser(), access.getPassword())) {
		// The try-with-resources connection wraps all remaining work. It stays open through the
		// map server tasks, the HTTP call and both saves, and closes on return or throw.
		RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
		if (dao == null) {
			throw new BusinessException("数据库连接异常");
		}
		msClient.getClient().getDataSourcesManager();
		// The table name is lowercased before the spatial check and is stored lowercased in both
		// records and the access JSON.
		customService.setTableName(customService.getTableName().toLowerCase());
		dao.checkSpatial(customService.getTableName(), customService.getGeometryField());

		// 3、如果mapserver datasource里面包含此数据源。则reload此数据表
		IDataSourceInService dataSourceInService = msClient.getClient().getDataSourcesManager().get(datastore.getKey());
		// The table is reloaded only when the map server already holds this datastore under its
		// key. A table missing there is only logged, and registration continues.
		if (dataSourceInService != null) {
			ITable iTable = ((IDataSource) dataSourceInService.getBean()).getTable(customService.getTableName());
			if (iTable == null) {
				logger.error("未从 mapserver 中找到表" + customService.getTableName());
			} else {
                iTable.reload();
			}
		}

		// 3、空间字段信息获取
		GeometryInfo geometryInfo = null;
		// A failure reading geometry info is logged and rethrown with only the original message; a
		// null result is rejected separately.
		try {
			geometryInfo = dao.getGeometryInfo(customService.getTableName(),
					customService.getGeometryField());
		} catch (Exception e) {
			logger.error("表" + customService.getTableName() + "缺少空间字段"
					+ customService.getGeometryField());
			throw new BusinessException( e.getMessage());
		}
		if (geometryInfo == null) {
			throw new BusinessException( "表" + customService.getTableName() + "缺少空间字段" + customService.getGeometryField());
		}
		// The geometry field is overwritten with the name the database reports, so later steps use
		// that name rather than the requested one.
		customService.setGeometryField(geometryInfo.getGeometryFieldName());
		customService.setSrid(geometryInfo.getSrid());
		customService.setGeometryType(geometryInfo.getType().toString());

		// 4、空间范围获取
		String extentWkt = dao.getExtent(customService.getTableName(),
				customService.getGeometryField());
		// 5、获取字段
		List<TableColumn> tableColumnList = dao.getFields(customService.getTableName());
		// Builds three views in one pass: fields maps each name to the type mapped for this
		// datastore type, metaFields maps each name to itself, and filedNameList keeps names in
		// column order. A duplicated name overwrites its key in both maps but fills two array
		// slots.
		String[] filedNameList = new String[tableColumnList.size()];
		JSONObject fields = new JSONObject();
		JSONObject metaFields = new JSONObject();
		for (int i = 0, len = tableColumnList.size(); i < len; i++) {
			String name = tableColumnList.get(i).getName();
			String type = DataSourceType.reflectType(datastore.getDatasourcetype(),tableColumnList.get(i).getType());
			fields.put(name, type);
			metaFields.put(name,name);
			filedNameList[i] = name;
		}
		Geometry geometry = GeometryUtils.getGeometryFromWkt(extentWkt);
		if (geometry == null) {
			throw new BusinessException("数据服务\"" + serviceName + "\"获取空间范围失败，请检查表是否为空");
		}
		Coordinate[] points = geometry.getCoordinates();// 空间范围对应的四个点的坐标
		// A single coordinate gives a zero-size extent at that point. Otherwise points[0] is the
		// min corner and points[2] the max corner, which fits a rectangle ring listed from its
		// lower-left corner. For example, (0 0, 0 10, 20 10, 20 0, 0 0) gives xmin 0, xmax 20,
		// ymin 0, ymax 10.
		GeometryExtent extent = new GeometryExtent();
		// 矢量数据的话就不是矩形而是点或者线，会存在仅有一个坐标点的情况
		if (points.length == 1) {
			extent.setXmin(points[0].x);
			extent.setXmax(points[0].x);
			extent.setYmin(points[0].y);
			extent.setYmax(points[0].y);
		} else {
			extent.setXmin(points[0].x);
			extent.setXmax(points[2].x);
			extent.setYmin(points[0].y);
			extent.setYmax(points[2].y);
		}

		Date now = new Date();
		// 6、注入到自定义数据服务
		customService.setXmax(extent.getXmax());
		customService.setXmin(extent.getXmin());
		customService.setYmax(extent.getYmax());
		customService.setYmin(extent.getYmin());
		// A missing thumbnail becomes an empty string before it is copied to the data service
		// record.
		if(customService.getThumb() == null) {
			customService.setThumb("");
		}

		// 7、保存数据至数据服务
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		// The 32-character dashless UUID is shared by the data service record, the custom service
		// record, the vector task and the HTTP registration.
		TbDataServiceEntity dService = new TbDataServiceEntity();
		dService.setId(uuid);
		dService.setCreateTime(now);
		dService.setUpdateTime(now);
		dService.setStatus(1);
		dService.setName(serviceName);
		dService.setTableName(customService.getTableName());
		dService.setSrid(customService.getSrid());
		dService.setGeometryType(customService.getGeometryType());
		dService.setGeometryField(customService.getGeometryField());
		dService.setDataSourceId(customService.getSourceId());
		dService.setFields(filedNameList);
		dService.setThumb(customService.getThumb());
		// The info of a freshly built entity is read here. When it is empty, default
		// DataServiceAdvancedOptions are serialized instead, and the extent bounds are added
		// before it is stored.
		String info = StringUtils.isEmpty(dService.getInfo()) ? JSON.toJSONString(new DataServiceAdvancedOptions()): dService.getInfo();
		JSONObject config = JSON.parseObject(info);
		config.put("xmax", extent.getXmax());
		config.put("xmin", extent.getXmin());
		config.put("ymax", extent.getYmax());
		config.put("ymin", extent.getYmin());
		dService.setInfo(config.toJSONString());
		// The save task starts first, then the vector task, then the HTTP registration, and only
		// then is the entity saved. A failure in any of these throws before either record reaches
		// the database.
		SaveData2MapserverTask task = new SaveData2MapserverTask(msClient, dService, datastore);
		MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
		taskChain.addTask(task);
		taskChain.start();
		this.addVectorByData(dService.getId());
		this.regDataService2Manager(uuid, serviceName, dataSourceId, customService.getUserid(), extent, customService.getGeometryType());
        dService = dataServiceDao.save(dService);

		// 8、保存至自定义数据服务管理表
		customService.setId(uuid);
		customService.setFields(fields.toJSONString());
		customService.setUpdateTime(now);
		customService.setDownloadNum(0);
		customService.setVisitNum(0);
		// Records the connection user, password, full JDBC url, table name, the bare driver prefix
		// and a fixed style id.
		JSONObject accessJson = new JSONObject();
        accessJson.put("user", datastore.getUser());
        accessJson.put("address", url);
        accessJson.put("styleId", "_default__");
        accessJson.put("password", datastore.getPassword());
        accessJson.put("tableName", customService.getTableName());
		accessJson.put("jdbcPrefix",DataSourceType.getPrefix(datastore.getDatasourcetype()));
        customService.setAccess(accessJson.toJSONString());
        JSONObject metaDataJson = new JSONObject();
		metaDataJson.put("alias",metaFields);
        customService.setMetaData(metaDataJson.toJSONString());
        customServiceDao.save(customService);
		return customService;
		}
	}

	/**
	 * Posts the data service as a form with eight parallel name and value arrays, whose positions
	 * must stay aligned. The config carries the extent and, for polygon types, the label flag.
	 * userid goes through String.valueOf, so a null id is sent as the text null.
	 */
	private void regDataService2Manager(String dataServiceId, String dataServiceName, String dataSourceId, Long userid, GeometryExtent extent, String geometryType) {
        AtlasDataConfigBean dataConfigBean = new AtlasDataConfigBean();
        dataConfigBean.setXmax(extent.getXmax());
        dataConfigBean.setXmin(extent.getXmin());
        dataConfigBean.setYmax(extent.getYmax());
        dataConfigBean.setYmin(extent.getYmin());
        // Geometry types POLYGON and MULTIPOLYGON, ignoring case, enable polygon labels.
        if ("POLYGON".equalsIgnoreCase(geometryType) || "MULTIPOLYGON".equalsIgnoreCase(geometryType)) {
            dataConfigBean.setHasPolygonLabel(true);
        }
        JSONObject configJson = (JSONObject) JSONObject.toJSON(dataConfigBean);
        String configStr = configJson.toJSONString();
        JSONObject extentJSON = (JSONObject) JSONObject.toJSON(extent);
        String extentStr = extentJSON.toJSONString();
        String sourceName = "Atlas-map";
        String editConfig = String.valueOf(true);
        String updateDataServiceUrl = ConfigConstants.updateDataServiceUrl;
        String[] names = {"sourceName", "dataServiceId", "dataServiceName", "dataSourceId", "config", "userId", "editConfig", "extent"};
        String[] values = {sourceName, dataServiceId, dataServiceName, dataSourceId, configStr, String.valueOf(userid), editConfig, extentStr};
        // Any failure in posting or checking the response is logged by message only and replaced
        // by a generic BusinessException, so the cause is not carried up.
        try {
            String result = HttpConnectionUtil.postUrlEncoded(updateDataServiceUrl, names, values);
            AtlasVitleResponseUtils.formatResponseMessage(result);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new BusinessException("发送请求失败");
        }
    }

	/**
	 * Queues a vector service creation task on the current task chain only when the vector service
	 * manager returns null for this id; origin and resolutions are passed as null.
	 */
	public void addVectorByData(String dataServiceId) {
		IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
		if (manager.get(dataServiceId) == null) {
			int[] origin = null;
			double[] resolutions = null;
			SaveVectorByDataTask task = new SaveVectorByDataTask(dataServiceId, msClient, origin, resolutions);
			MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
			taskChain.addTask(task);
			taskChain.start();
		}
	}

}
