/*
 * Sets up a map-engine mask layer and stores mask shapes. The mask data is a PostgreSQL table of
 * polygons, published as a data service, then as a vector service, then styled from a classpath
 * file. registryService runs the whole sequence: it checks the table over a direct JDBC connection
 * and reads its geometry info and columns. It then removes any vector service, data service and
 * data source that use the fixed ids, and queues tasks on the task chain to register them again.
 * addGeometry is the write path, saving each uploaded shape as one MultiPolygon row through the
 * DAO.
 */
package com.garralin.atlas.map.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.aop.MapserverTransactional;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.task.MapserverTaskChain;
import com.garralin.atlas.map.base.task.MapserverTransactionManager;
import com.garralin.atlas.map.base.utils.GeometryUtils;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.data.dao.TbMapMaskDao;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.data.dto.TbMapMask;
import com.garralin.atlas.map.data.service.IMaskService;
import com.garralin.atlas.map.datasource.bean.DataSourceType;
import com.garralin.atlas.map.datasource.dto.TbdsDatastore;
import com.garralin.atlas.map.service.impl.SaveStyle2MapserverTask;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.resources.datatable.ITable;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.style.StyleBean;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;
import com.northpool.service.utils.GzipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
@Transactional
@MapserverTransactional
public class MaskServiceImpl implements IMaskService {

    private static Logger logger = LoggerFactory.getLogger(MaskServiceImpl.class);

    /**
     * The service name and the style id share one value, so the data service, the vector service
     * and the style owner all use the same id. The style uuid joins the two with an underscore.
     */
    public static String MASK_SERVICE_NAME = "_mask_default__";
    public static String MASK_STYLE_ID = "_mask_default__";

    // ATLAS_MAP_YWK
    public static String DATASOURCE_ID = "ATLAS_MAP_YWK";
    public static String DATASOURCE_TABLE_NAME = "tbmap_mask";
    public static String DATASOURCE_TABLE_GEOM = "geom";
    /**
     * Extent in xmin, ymin, xmax, ymax order, stopping just short of ±180/±90. It is used both for
     * the data service extent and for the style bounds.
     */
    public static Double[] DEFAULT_BOUNDS = new Double[]{-179.99, -89.99, 179.99, 89.99};
    private final MapServerClient msClient;
    private final TbMapMaskDao maskDao;
    /**
     * Credentials of the application's own Spring datasource. The mask table must live there, and
     * registryService treats that database as PostgreSQL.
     */
    @Value("${spring.datasource.url}")
    public String datasourceUrl;
    @Value("${spring.datasource.username}")
    public String datasourceUsername;
    @Value("${spring.datasource.password}")
    public String datasourcePassword;

    public MaskServiceImpl(MapServerClient msClient, TbMapMaskDao maskDao) {
        this.msClient = msClient;
        this.maskDao = maskDao;
    }

    @Override
    public void registryService() throws Exception {
        String serviceName = MASK_SERVICE_NAME;
        // 掩模只能用pg的
        TbdsDatastore datastore = new TbdsDatastore();
        datastore.setKey(DATASOURCE_ID);
        // The engine datastore gets the JDBC URL with the PostgreSQL prefix removed, while the
        // JDBC connection below uses the full URL. requireNonNull throws at once if that type has
        // no prefix defined.
        datastore.setUrl(datasourceUrl.replace(Objects.requireNonNull(DataSourceType.getPrefix(DataSourceType.POSTGRESQL.getCode())), ""));
        datastore.setUser(datasourceUsername);
        datastore.setPassword(datasourcePassword);
        datastore.setDatasourcetype(DataSourceType.POSTGRESQL.getCode());

        Connection conn = DataSourceManager.getConnection(datasourceUrl, datasourceUsername, datasourcePassword);
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        // Stops before any engine change if no spatial DAO could be built on the connection.
        if (dao == null) {
            throw new BusinessException("数据库连接异常");
        }

        msClient.getClient().getDataSourcesManager();

        /* 2、检查表 */
        dao.checkSpatial(DATASOURCE_TABLE_NAME, DATASOURCE_TABLE_GEOM);
        /* 2.1、注册数据源到引擎 */

        Client client = msClient.getClient();
        IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
        // If the engine already knows this data source, its connection settings are replaced with
        // the current ones and the cached table is reloaded. A missing table is only logged.
        IDataSourceInService dataSourceInSerivce = dataSourcesManager.get(datastore.getKey());
        if (dataSourceInSerivce != null){
            DbDataSource source = new DbDataSource(DATASOURCE_ID, datastore.getUrl(),datastore.getUser(),
                    datastore.getPassword(), Constants.DATA_SOURCE_TYPE.postgreSQL);
            IDataSourceInService service = IDataSourceInService.create(client,
                    dataSourceInSerivce.getId(),dataSourceInSerivce.getName(), source);
            dataSourcesManager.update(service);
            // The table is looked up on the bean of the entry fetched before the update.
            ITable iTable = ((IDataSource) dataSourceInSerivce.getBean()).getTable(DATASOURCE_TABLE_NAME);
            if (iTable == null){
                logger.error("未从 mapserver 中找到表"+DATASOURCE_TABLE_NAME);
            }else {
                iTable.reload();
            }
        }

        // The SRID and geometry type of the data service come from the table itself, so they
        // follow whatever the geom column is declared as.
        GeometryInfo geometryInfo = dao.getGeometryInfo(DATASOURCE_TABLE_NAME, DATASOURCE_TABLE_GEOM);

        List<TableColumn> tableColumnList = dao.getFields(DATASOURCE_TABLE_NAME);
        String[] filedNameList = new String[tableColumnList.size()];
        JSONObject fields = new JSONObject();
        for (int i = 0; i < tableColumnList.size(); i++) {
            String name = tableColumnList.get(i).getName();
            // Maps the PostgreSQL column type to the engine's type name. Names go into the array
            // in column order.
            String type = DataSourceType.reflectType(DataSourceType.POSTGRESQL.getCode(), tableColumnList.get(i).getType());
            fields.put(name, type);
            filedNameList[i] = name;
        }

        Date now = new Date();
        /* 3、注册数据服务 */
        TbDataServiceEntity dService = new TbDataServiceEntity();
        dService.setId(MASK_SERVICE_NAME);
        dService.setCreateTime(now);
        dService.setUpdateTime(now);
        dService.setStatus(1);
        dService.setName(serviceName);
        dService.setTableName(DATASOURCE_TABLE_NAME);
        dService.setSrid(geometryInfo.getSrid());
        dService.setGeometryType(geometryInfo.getType().toString());
        dService.setGeometryField(DATASOURCE_TABLE_GEOM);
        dService.setDataSourceId(DATASOURCE_ID);
        dService.setFields(filedNameList);
        // Starts from the default advanced options, serialized to JSON and read back, then
        // overwrites only the four extent keys.
        String info = JSON.toJSONString(new DataServiceAdvancedOptions());
        JSONObject config = JSON.parseObject(info);
        config.put("xmax", DEFAULT_BOUNDS[2]);
        config.put("xmin", DEFAULT_BOUNDS[0]);
        config.put("ymax", DEFAULT_BOUNDS[3]);
        config.put("ymin", DEFAULT_BOUNDS[1]);
        dService.setInfo(config.toJSONString());

        // Removal order matters: the vector service is built on the data service, so it goes
        // first. The data source is dropped last so the registration task recreates it with the
        // current credentials.
        logger.info("清除掩模地图服务");
        if (msClient.getClient().getVectorServiceManager().get(MASK_SERVICE_NAME) != null) {
            msClient.getClient().getVectorServiceManager().unRegister(MASK_SERVICE_NAME);
        }
        logger.info("清除掩模数据服务");
        if (msClient.getClient().getDataServiceManager().get(MASK_SERVICE_NAME) != null) {
            msClient.getClient().getDataServiceManager().unRegister(MASK_SERVICE_NAME);
        }

        if (msClient.getClient().getDataSourcesManager().get(DATASOURCE_ID) != null) {
            msClient.getClient().getDataSourcesManager().unRegister(DATASOURCE_ID);
        }

        // After the removals above this is normally true. The data service and, inside the task,
        // the data source are registered through the task chain.
        if (msClient.getClient().getDataServiceManager().get(MASK_SERVICE_NAME) == null) {
            logger.info("注册掩模数据服务");
            SaveData2MapserverTask task = new SaveData2MapserverTask(msClient, dService, datastore);
            MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
            taskChain.addTask(task);
            taskChain.start();
        }

        // 注册矢量源
        if (msClient.getClient().getVectorServiceManager().get(MASK_SERVICE_NAME) == null) {
            // Polls every 10 ms, with no time limit, until the engine reports the data service.
            // Only then can the vector service be built from it.
            while (true) {
                // 等待数据服务注册完成
                if (msClient.getClient().getDataServiceManager().get(MASK_SERVICE_NAME) != null) {
                    break;
                }
                Thread.sleep(10L);
            }

            logger.info("注册掩模地图服务");
            addVectorByData(dService.getId());
        }

        // A style failure is only logged, so the services stay registered even without the mask
        // style.
        try {
            updateStyle2MapServer();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Copies the stream into memory in 100-byte chunks until read returns -1 at end of stream,
     * then returns every byte read. The caller closes the stream.
     */
    public static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    /* 注册地图服务 */
    public void addVectorByData(String serviceName) throws InterruptedException {
        // Does nothing if a vector service with this id already exists. Otherwise it queues a task
        // that builds one from the data service of the same id, passing null origin and
        // resolutions.
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        if (manager.get(serviceName) == null) {
            SaveVectorByDataTask task = new SaveVectorByDataTask(serviceName, msClient, null, null);
            MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
            taskChain.addTask(task);
            taskChain.start();
        }
    }

    /**
     * Reads mask_style.json from the classpath, gzip-compresses it, deletes any style with the
     * same uuid, then saves the new one. An unreadable file becomes a plain Exception.
     */
    private void updateStyle2MapServer() throws Exception {
        logger.info("更新掩模服务样式 mask_style.json");
        ClassPathResource classPathResource = new ClassPathResource("mask_style.json");
        byte[] styleContent = null;
        try (InputStream inputStream = classPathResource.getInputStream()) {
            styleContent = GzipUtils.compress(input2byte(inputStream));
        } catch (IOException e) {
            logger.error("读取掩模服务样式文件出错", e);
            throw new Exception("读取掩模服务样式文件出错");
        }
        IStyleManager manager = msClient.getClient().getStyleManager();
        // 删除同名样式
        try {
            // The removal error is swallowed because there may be no earlier style to delete; the
            // save still runs.
            manager.remove(new String[]{MASK_SERVICE_NAME + "_" + MASK_STYLE_ID});
        } catch (Exception e) {
            logger.error("删除样式失败", e);
        }
        saveStyle2MapServer(MASK_SERVICE_NAME, MASK_STYLE_ID, styleContent, DEFAULT_BOUNDS);
    }

    /**
     * Builds the style bean and runs a save task on the chain. The uuid is belongService + "_" +
     * styleId, here "_mask_default__" + "_" + "_mask_default__". The bounds array is read as xmin,
     * ymin, xmax, ymax.
     */
    private void saveStyle2MapServer(String belongService, String styleId, byte[] styleContent, Double[] bounds) {
        MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
        StyleBean styleBean = new StyleBean();
        styleBean.setUuid(belongService + "_" + styleId);
        styleBean.setName(styleId);
        styleBean.setOwnServer(belongService);
        styleBean.setXmin(bounds[0]);
        styleBean.setYmin(bounds[1]);
        styleBean.setXmax(bounds[2]);
        styleBean.setYmax(bounds[3]);
        SaveStyle2MapserverTask task = new SaveStyle2MapserverTask(msClient, styleContent, styleBean);
        MapserverTransactionManager.getTaskChain().addTask(task);
        taskChain.start();
    }

    @Override
    public Integer addGeometry(String wkt) {
        TbMapMask mapMask = new TbMapMask();
        Geometry geometry = GeometryUtils.getGeometryFromWkt(wkt);
        MultiPolygon mPoly;
        GeometryFactory gf = new GeometryFactory();
        if (geometry instanceof Polygon) {
            Polygon[] polys = new Polygon[]{(Polygon) geometry};
            mPoly = gf.createMultiPolygon(polys);
        } else if (geometry instanceof MultiPolygon) {
            mPoly = (MultiPolygon) geometry;
        } else {
            throw new BusinessException("不支持的类型,请上传 Polygon 或 MultiPolygon 类型数据");
        }

        mapMask.setGeometry(mPoly);
        this.maskDao.save(mapMask);
        return mapMask.getId();
    }
}
