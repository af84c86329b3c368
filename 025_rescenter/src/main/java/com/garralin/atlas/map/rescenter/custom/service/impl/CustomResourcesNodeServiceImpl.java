/*
 * Backs a user's own map and data services: paged listing with filters, turning sharing on or off,
 * deleting data or map services, moving services between custom catalog nodes, and publishing a
 * data service as a vector map service. Sharing creates or removes a public resource row, its
 * links to public catalog nodes and those nodes' resNum counters. Deleting touches local tables,
 * an external management endpoint over HTTP and the engine registry reached through
 * MapServerClient, in an order that differs between data and map services. Publishing saves the
 * local service and catalog link first, then registers the vector service with the engine, then
 * may queue a tile cut task whose callback later writes the final status.
 */
package com.garralin.atlas.map.rescenter.custom.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.bean.query.CustomServiceQueryBean;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.base.utils.AtlasVitleResponseUtils;
import com.garralin.atlas.map.base.utils.GeometryUtils;
import com.garralin.atlas.map.base.utils.ZoomUtils;
import com.garralin.atlas.map.bean.ServiceMetaBean;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.dao.TbresCustomServiceRelDao;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.data.dao.TbDataServiceDao;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresCustomCatalogNode;
import com.garralin.atlas.map.dto.TbresCustomServiceRel;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.custom.bean.PublishServiceBean;
import com.garralin.atlas.map.rescenter.custom.dao.VTbCustomServiceNodeDao;
import com.garralin.atlas.map.rescenter.custom.dto.VTbCustomServiceNode;
import com.garralin.atlas.map.rescenter.custom.service.ICustomCatalogNodeService;
import com.garralin.atlas.map.rescenter.custom.service.ICustomResourcesNodeService;
import com.garralin.atlas.map.rescenter.data.service.CutTaskCallback;
import com.garralin.atlas.map.rescenter.data.service.ICutTaskService;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogResourcesRelDao;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogResourcesRel;
import com.garralin.atlas.map.utils.HttpConnectionUtil;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring opens a transaction for each public method called through the proxy; the private helpers
 * run inside the caller's transaction rather than their own.
 */
@Service
@Transactional
public class CustomResourcesNodeServiceImpl implements ICustomResourcesNodeService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Gives access to the engine client, from which the data service manager, the vector service
     * manager and the vector service builder are obtained.
     */
    private final MapServerClient msClient;
    /**
     * Source of the rows returned by list, queried with the dynamic filter strings built below.
     */
    final VTbCustomServiceNodeDao serviceNodeDao;
    /**
     * The user's own catalog nodes; their resNum counters are kept in step by moveRes2Node and
     * registerService.
     */
    final TbresCustomCatalogNodeDao customCatalogNodeDao;
    final ICustomCatalogNodeService catalogNodeService;
    final TbCustomServiceDao serviceDao;
    final TbresResourcesDao resourcesDao;
    /**
     * Links between shared resources and public catalog nodes; read to find which node counters to
     * change when a resource goes away.
     */
    final TbresCatalogResourcesRelDao catalogResourcesRelDao;
    /**
     * Links each custom service to the custom catalog node it sits in.
     */
    final TbresCustomServiceRelDao customServiceRelDao;
    final TbDataServiceDao dataServiceDao;
    /**
     * Public catalog nodes whose resNum counts the shared resources attached to them.
     */
    final TbresCatalogNodeDao catalogNodeDao;
    /**
     * Queues tile cut tasks for published vector services.
     */
    final ICutTaskService taskService;

    public CustomResourcesNodeServiceImpl(MapServerClient msClient, VTbCustomServiceNodeDao serviceNodeDao
            , TbresCustomCatalogNodeDao customCatalogNodeDao, ICustomCatalogNodeService catalogNodeService
            , TbCustomServiceDao serviceDao, TbresResourcesDao resourcesDao, TbresCatalogResourcesRelDao catalogResourcesRelDao, TbresCustomServiceRelDao customServiceRelDao, TbDataServiceDao dataServiceDao, TbresCatalogNodeDao catalogNodeDao, ICutTaskService taskService) {
        this.msClient = msClient;
        this.serviceNodeDao = serviceNodeDao;
        this.customCatalogNodeDao = customCatalogNodeDao;
        this.catalogNodeService = catalogNodeService;
        this.serviceDao = serviceDao;
        this.resourcesDao = resourcesDao;
        this.catalogResourcesRelDao = catalogResourcesRelDao;
        this.customServiceRelDao = customServiceRelDao;
        this.dataServiceDao = dataServiceDao;
        this.catalogNodeDao = catalogNodeDao;
        this.taskService = taskService;
    }

    /**
     * Both paging values are required. The query combines the bean's filters with a fixed userid
     * filter, so only the caller's rows come back. Filters use the "Q_<field>_<kind>_<op>=value"
     * form joined by ";", e.g. "Q_name_S_LK=roads;Q_userid_N_EQ=5". Spring's PageRequest counts
     * pages from zero.
     */
    @Override
    public Page<VTbCustomServiceNode> list(CustomServiceQueryBean queryBean, Long userid) {
        Integer pageIndex = queryBean.getPageIndex();
        Integer rows = queryBean.getRows();
        if (pageIndex != null && rows != null) {
            List<String> filterList = new ArrayList<>();
            this.createQueryParam(filterList, queryBean);
            filterList.add("Q_userid_N_EQ=" + userid);
            Sort sort = Sort.unsorted();
            // When a sort property is given it is always applied descending; otherwise results
            // come back unsorted.
            if (StringUtils.isNotBlank(queryBean.getSort()))
                sort = Sort.by(Sort.Direction.DESC, queryBean.getSort());
            String filterParam = org.apache.commons.lang3.StringUtils.join(filterList, ";");
            Page<VTbCustomServiceNode> pages = serviceNodeDao.findAll(new QuerySpecification(filterParam), PageRequest.of(pageIndex, rows, sort));
            List<VTbCustomServiceNode> vTbCustomServiceNodeList = pages.getContent();
            for (VTbCustomServiceNode vTbCustomServiceNode : vTbCustomServiceNodeList) {
                // Thumbnail links are set on the objects of the returned page itself; for id "abc"
                // the value is "/atlas-map/custom/myResource/thumb.do?id=abc".
                vTbCustomServiceNode.setTempThumb("/atlas-map/custom/myResource/thumb.do?id=" + vTbCustomServiceNode.getId());
            }
            return pages;
        } else {
            throw new BusinessException("Paging parameters cannot be empty(rows,pageIndex)");
        }
    }


    /**
     * serviceId may hold several comma-separated ids, each handled in turn. An unknown id throws
     * in the middle of the loop, after earlier ids were already changed in this transaction.
     * Turning sharing on either updates existing resources or builds a new one with a catalog
     * link. Turning it off removes the resource, its links and the counters it added.
     */
    @Override
    public void setResourcesShared(CustomServiceQueryBean queryBean) {
        String resIds = queryBean.getServiceId();
        Integer shared = queryBean.getShared();
        Integer sharedScope = queryBean.getSharedScope();
        if (org.apache.commons.lang3.StringUtils.isEmpty(resIds)) {
            throw new BusinessException("共享资源ID不能为空");
        }
        if (shared == null) {
            throw new BusinessException("共享设置不能为空");
        }
        String[] serviceIdArr = resIds.split(",");
        for (String serviceId : serviceIdArr) {
            Optional<TbCustomService> customServiceOptional = serviceDao.findById(serviceId);
            if (!customServiceOptional.isPresent()) {
                throw new BusinessException("该资源不存在!");
            }
            TbCustomService customService = customServiceOptional.get();
            Date currentTime = new Date();
            customService.setIsPublic(shared);
            customService.setUpdateTime(currentTime);
            // Only this branch records sharedScope; the unshare branch clears it.
            if (shared == CustomServiceQueryBean.SHARED_ON) {
                customService.setSharedScope(sharedScope);
                List<TbresResources> resourcesList = resourcesDao.queryByServiceId(serviceId);
                // If resources already exist for the service, only their authType follows the new
                // scope. No new resource or catalog link is made and no counter changes. The
                // service is saved here because continue skips the save at the end of the loop.
                if (!resourcesList.isEmpty() || resourcesList.size() > 0) {
                    serviceDao.save(customService);
                    for (TbresResources resources : resourcesList) {
                        resources.setAuthType(sharedScope);
                        resourcesDao.save(resources);
                    }
                    continue;
                }
                // A node and catalog id are needed only when a brand new resource must be attached
                // to the public catalog.
                String nodeId = queryBean.getNodeId();
                String catalogId = queryBean.getCatalogId();
                if (org.apache.commons.lang3.StringUtils.isBlank(nodeId) || org.apache.commons.lang3.StringUtils.isBlank(catalogId)) {
                    throw new BusinessException("目录节点不能为空!");
                }
                // The access JSON stores the service URL and a fixed level range of "7-20".
                JSONObject accessJson = new JSONObject();
                accessJson.put("url", customService.getUrl());
                accessJson.put("svrClass", "7-20");
                JSONObject metaDataJson = new JSONObject();
                // Spatial reference and extent are copied into the metadata as strings.
                metaDataJson.put("srid", String.valueOf(customService.getSrid()));
                metaDataJson.put("xmax", String.valueOf(customService.getXmax()));
                metaDataJson.put("xmin", String.valueOf(customService.getXmin()));
                metaDataJson.put("ymax", String.valueOf(customService.getYmax()));
                metaDataJson.put("ymin", String.valueOf(customService.getYmin()));

                // Builds a closed WKT ring from the extent: (xmin ymin), (xmin ymax), (xmax ymax),
                // (xmax ymin), then back to the start. For x 0..10 and y 0..5 the ring is (0 0, 0
                // 5, 10 5, 10 0, 0 0).
                StringBuilder builder = new StringBuilder("POLYGON((");
                builder.append(customService.getXmin() + " " + customService.getYmin() + ",");
                builder.append(customService.getXmin() + " " + customService.getYmax() + ",");
                builder.append(customService.getXmax() + " " + customService.getYmax() + ",");
                builder.append(customService.getXmax() + " " + customService.getYmin() + ",");
                builder.append(customService.getXmin() + " " + customService.getYmin() + "))");
                Geometry geom = GeometryUtils.getGeometryFromWkt(builder.toString());
                // The SRID is set on the geometry so that both geom and sgeom carry the service's
                // reference system.
                geom.setSRID(customService.getSrid());
                TbresResources res = new TbresResources();
                res.setName(customService.getName());
                res.setType(customService.getType());
                res.setSourceId(customService.getId());
                res.setAccess(accessJson.toJSONString());
                res.setMetaData(metaDataJson.toJSONString());
                res.setUpdateTime(currentTime);
                res.setCreateTime(currentTime);
                res.setAuthType(sharedScope);
                res.setPreviewAble(TbresResources.PREVIEW_ABLE);
                res.setUserid(customService.getUserid());
                res.setStatus(TbresResources.PUBLISHED);
                res.setIsDel(TbresResources.EXIST);
                res.setSource(TbresResources.SOURCE_PUBLISH);
                res.setIsSecret(false);
                res.setGeom(geom);
                res.setSgeom(geom);
                res.setVisitNum(customService.getVisitNum());
                res.setDownloadNum(customService.getDownloadNum());
                res.setThumb(customService.getThumb());
                res.setGeometryType(customService.getGeometryType());
                res.setFields(customService.getFields());
                // save returns the stored entity with its id; keeping it as resId ties the service
                // to its resource, and the save at the end of the loop persists that link.
                customService.setResId(resourcesDao.save(res).getId());
                //更新目录下资源数量
                TbresCatalogNode catalogNode = catalogNodeDao.findById(nodeId).get();
                catalogNode.setResNum(catalogNode.getResNum() + 1);
                catalogNodeDao.save(catalogNode);
                //新增node资源关联
                TbresCatalogResourcesRel resourcesRel = new TbresCatalogResourcesRel();
                resourcesRel.setResId(customService.getResId());
                resourcesRel.setNodeId(nodeId);
                resourcesRel.setCreateTime(currentTime);
                resourcesRel.setCatalogId(catalogId);
                catalogResourcesRelDao.save(resourcesRel);
            } else {
                // Resources are removed only when the service has a resId; the scope is cleared
                // either way.
                String resId = customService.getResId();
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(resId)) {
                    List<String> nodeIdList = catalogResourcesRelDao.queryNodeIdByResId(resId);
                    //更新目录下资源数量
                    for (String nodeId : nodeIdList) {
                        TbresCatalogNode catalogNode = catalogNodeDao.findById(nodeId).get();
                        // Each linked node loses one, but only while its count is positive, so the
                        // counter never drops below zero.
                        if (catalogNode.getResNum() > 0) {
                            catalogNode.setResNum(catalogNode.getResNum() - 1);
                            catalogNodeDao.save(catalogNode);
                        }

                    }
                    // 资源设置取消共享
                    resourcesDao.deleteById(resId);
                    catalogResourcesRelDao.deleteByResIds(new ArrayList<>(Collections.singleton(resId)));
                    customService.setResId(null);
                }
                customService.setSharedScope(null);
            }
            serviceDao.save(customService);
        }
    }

    @Override
    public void deleteDataService(String ids, Long userid) throws ZKException {
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            // The LK operator on sourceId finds any service published from this data. Finding one
            // throws, and the message names the data service if it exists, otherwise the raw id.
            String filterParam = "Q_sourceId_S_LK=" + id;
            List<TbCustomService> mapService = serviceDao.findAll(new QuerySpecification(filterParam));
            if (!mapService.isEmpty()) {
                TbDataServiceEntity tbDataServiceEntity = dataServiceDao.findById(id).orElse(null);
                throw new BusinessException("该数据：" + (tbDataServiceEntity == null ? id : tbDataServiceEntity.getName()) + "已发布服务，无法删除");
            }
        }
        String filterParam = "Q_id_S_IN=" + ids + ";Q_userid_N_EQ=" + userid;
        // 这里可能是mapService，也可能是dataService
        List<TbCustomService> result = serviceDao.findAll(new QuerySpecification(filterParam));
        if (result == null || result.isEmpty()) {
            throw new BusinessException("该服务不存在！");
        }
        // The id list is rebuilt from the rows found, so ids that are missing or owned by someone
        // else drop out silently; asking for "a,b,c" when only a and b belong to the user gives
        // "a,b".
        idArr = result.stream().map(TbCustomService::getId).toArray(String[]::new);
        ids = String.join(",", idArr);
        // 业务管理服务解注册
        deleteDataService2Manager(ids, userid);
        result.stream().forEach(service -> deleteRes(service));
        serviceDao.deleteByIds(idArr);
        dataServiceDao.deleteByIds(idArr);
        // 解注册
        IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        // Each id is unregistered from both the vector and the data service managers if present. A
        // ZKException is rethrown and stops the loop. Any other exception is printed and skipped
        // so the remaining services are still handled.
        for (TbCustomService service : result) {
            String id = service.getId();
            try {
                if (vectorServiceManager.get(id) != null) {
                    vectorServiceManager.unRegister(id);
                }
                if (dataServiceManager.get(id) != null) {
                    dataServiceManager.unRegister(id);
                }
            } catch (ZKException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }

    }

    @Override
    public void deleteMapService(String ids, Long userid) {

        String[] idArr = ids.split(",");
        String filterParam = "Q_id_S_IN=" + ids + ";Q_userid_N_EQ=" + userid;
        List<TbCustomService> result = serviceDao.findAll(new QuerySpecification(filterParam));
        if (result == null || result.isEmpty()) {
            throw new BusinessException("该服务不存在！");
        }
        IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
        for (TbCustomService service : result) {
            String id = service.getServiceName();
            try {
                if (vectorServiceManager.get(id) != null) {
                    vectorServiceManager.unRegister(id);
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new BusinessException("删除地图服务失败");
            }
        }
        // As in deleteDataService, only rows owned by userid remain in the id list passed on.
        idArr = result.stream().map(TbCustomService::getId).toArray(String[]::new);
        ids = String.join(",", idArr);
        //业务管理服务解注册
        deleteMapService2Manager(ids, userid);

        result.stream().forEach(service -> deleteRes(service));
        serviceDao.deleteByIds(idArr);
    }


    /**
     * Posts the comma-separated ids and the user id as form fields to the configured map service
     * URL. The reply goes through formatResponseMessage, and any exception from the call or that
     * check is logged and rethrown as a BusinessException.
     */
    private void deleteMapService2Manager(String ids, Long userid) {
        String deleteMapServiceUrl = ConfigConstants.deleteMapServiceUrl;
        String[] names = {"serviceId", "userId"};
        String[] values = {ids, String.valueOf(userid)};
        try {
            String result = HttpConnectionUtil.postUrlEncoded(deleteMapServiceUrl, names, values);
            AtlasVitleResponseUtils.formatResponseMessage(result);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new BusinessException("调用接口失败");
        }
    }


    /**
     * Same as deleteMapService2Manager but against the data service URL; it runs before any local
     * delete in deleteDataService.
     */
    private void deleteDataService2Manager(String ids, Long userid) {
        String deleteDataServiceUrl = ConfigConstants.deleteDataServiceUrl;
        String[] names = {"serviceId", "userId"};
        String[] values = {ids, String.valueOf(userid)};
        try {
            String result = HttpConnectionUtil.postUrlEncoded(deleteDataServiceUrl, names, values);
            AtlasVitleResponseUtils.formatResponseMessage(result);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new BusinessException("调用接口失败");
        }
    }

    @Override
    public void moveRes2Node(String serviceIds, String nodeId, String catalogId, Long userid) {
        if (org.apache.commons.lang3.StringUtils.isBlank(serviceIds)) {
            throw new BusinessException("资源id不能为空!");
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(nodeId)) {
            throw new BusinessException("节点id不能为空!");
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(catalogId)) {
            throw new BusinessException("根节点id不能为空!");
        }
        // 更新原目录资源数
        String[] serviceIdArr = serviceIds.split(",");
        // Each id returned here is looked up as a custom catalog node and lowered by one while its
        // count is positive. An id with no node row makes Optional.get throw.
        List<String> serviceIdList = customServiceRelDao.findByServiceId(serviceIdArr);
        for (String id : serviceIdList) {
            TbresCustomCatalogNode catalogNode = customCatalogNodeDao.findById(id).get();
            if (catalogNode.getResNum() > 0) {
                catalogNode.setResNum(catalogNode.getResNum() - 1);
                customCatalogNodeDao.save(catalogNode);
            }
        }

        // 移动
        TbresCustomCatalogNode catalogNode = customCatalogNodeDao.findById(nodeId).get();
        // The target grows by the number of ids in the request; moving "s1,s2" adds 2 to its
        // resNum.
        catalogNode.setResNum(catalogNode.getResNum() + serviceIdArr.length);
        customCatalogNodeDao.save(catalogNode);
        customServiceRelDao.updateNodeIdByServiceId(serviceIdArr, nodeId, catalogId);

    }



    @Override
    public void publishService(PublishServiceBean serviceBean, Long userid) throws Exception {
        String serviceName = serviceBean.getServiceName();
        List<String> filterList = new ArrayList<>();
        filterList.add("Q_name_S_EQ=" + serviceName);
        String filterParam = org.apache.commons.lang3.StringUtils.join(filterList, ";");
        List<TbCustomService> customServiceList = serviceDao.findAll(new QuerySpecification(filterParam));
        //如果存在发布的服务，并且服务为矢量瓦片
        if (!customServiceList.isEmpty()) {
            customServiceList.stream().forEach(item -> {
                Integer type = item.getType();
                if (ResourcesTypeConstants.VECTOR_TILE_SERVICE.equals(type)) {
                    throw new BusinessException("发布的服务名已存在，请修改服务名");
                }
            });
        }
        String dataId = serviceBean.getId();
        Optional<TbCustomService> dataOptional = serviceDao.findById(dataId);
        if (!dataOptional.isPresent()) {
            throw new BusinessException("该数据不存在");
        }
        TbCustomService dataService = dataOptional.get();
        // The stored userid is turned into a long and boxed, so Long.equals compares values with
        // the caller's id.
        if (!userid .equals(dataService.getUserid().longValue())) {
            throw new BusinessException("您没有操作该数据的权限！");
        }

        // 注册服务
        TbCustomService customService = registerService(serviceName, dataService,userid,serviceBean);

        // 发布计算
        VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
        IVectorService vectorService = builder.fromDataService(serviceName, Arrays.asList(dataId),
                null, null);

        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        if (manager.get(serviceName) != null) {
            System.out.println(serviceName);
        }
        try {
            // 调引擎注册服务
            manager.register(vectorService);
        } catch (Exception e) {
            logger.error("引擎创建服务错误: ", e);
            // An engine message containing "已经存在" gets a hint to rename appended; any other
            // message is passed on as is.
            if (e.getMessage().contains("已经存在")) {
                throw new BusinessException(e.getMessage() + ",请修改服务名称!");
            }
            throw new BusinessException(e.getMessage());
        }
        Integer start = serviceBean.getStart();
        Integer end = serviceBean.getEnd();
        // 瓦片切图
        cutService(start, end, customService, dataId);
    }

    @Override
    public List<TbCustomService> dataPublish2Service(String id, Long userid) {
        List<String> filterList = new ArrayList<>();
        filterList.add("Q_userid_N_EQ=" + userid);
        filterList.add("Q_sourceId_S_EQ=" + id);
        String filterParam = org.apache.commons.lang3.StringUtils.join(filterList, ";");
        return serviceDao.findAll(new QuerySpecification(filterParam));
    }

    /**
     * Runs only when both levels are above zero. It fetches the engine's vector service by
     * serviceName and queues the cut. The callback sets COMPLETED or FAILED on the service id when
     * the task ends, and the returned task id is stored on the service right away.
     */
    private void cutService(Integer start, Integer end, TbCustomService customService, String dataId) throws Exception {
        //瓦片切图
        if (start > 0 && end > 0) {
            IVectorService cutVectorService = msClient.getClient()
                .getVectorServiceManager().get(customService.getServiceName());
            String taskId = taskService.addCutTask(cutVectorService, dataId, start, end, new CutTaskCallback() {
                @Override
                public void succeed() {
                    serviceDao.setStatus(customService.getId(), TbCustomService.COMPLETED);
                }

                @Override
                public void fail() {
                    serviceDao.setStatus(customService.getId(), TbCustomService.FAILED);
                }
            });
            customService.setTaskId(taskId);
            serviceDao.save(customService);
        }
    }


    /**
     * Builds the new service row from the source data. The id is a random UUID with its dashes
     * removed, 32 hex characters. The URL path depends on geometryType: POINT gives the label
     * getData path, anything else the vmap getMap path. Missing geometryType also sets the label
     * map flag.
     */
    private TbCustomService registerService(String serviceName, TbCustomService dataService, Long userid, PublishServiceBean serviceBean) {
        // 新增服务
        TbCustomService newService = new TbCustomService();
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        newService.setId(uuid);
        newService.setDescription(dataService.getDescription());
        newService.setType(ResourcesTypeConstants.VECTOR_MAP_SERVICE);
        newService.setName(serviceName);
        newService.setThumb(dataService.getThumb() == null ? "" : dataService.getThumb());
        newService.setStatus(TbCustomService.VECTOR_TILE_TYPE);
        String geometryType = dataService.getGeometryType();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(geometryType)) {
            if (geometryType.contains("POINT")) {
                newService.setUrl(ConfigConstants.defaultMapServer + "/label/" + serviceName + "/getData");
            } else if (geometryType.contains("LINE")) {
                newService.setUrl(ConfigConstants.defaultMapServer + "/vmap/" + serviceName + "/getMap");
            } else {
                newService.setUrl(ConfigConstants.defaultMapServer + "/vmap/" + serviceName + "/getMap");
            }
        } else {
            newService.setUrl(ConfigConstants.defaultMapServer + "/vmap/" + serviceName + "/getMap");
            newService.setLabelmap(TbCustomService.LABEL_MAP);
        }
        // A styleId parameter is always appended, the data's own style or the default. For name
        // "roads" with a LINESTRING type and no style the URL is defaultMapServer +
        // "/vmap/roads/getMap?styleId=" + DEFAULT_STYLEID.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(dataService.getStyleId())){
            newService.setUrl(newService.getUrl() + "?styleId=" + dataService.getStyleId());
        }else {
            newService.setUrl(newService.getUrl() + "?styleId=" + TbCustomService.DEFAULT_STYLEID);
        }
        newService.setIsDefault(TbCustomService.NOT_DEFAULT);
        newService.setSource(TbCustomService.LOCAL);
        newService.setIsPublic(TbCustomService.PRIVATE);
        newService.setSourceId(dataService.getId());
        newService.setServiceName(serviceName);
        Date now = new Date();
        newService.setCreateTime(now);
        newService.setUpdateTime(now);
        newService.setUserid(userid);
        // When the data has no zoom, ZoomUtils derives one from the extent, passed in xmin, ymax,
        // xmax, ymin order.
        if (dataService.getZoom() == null) {
            newService.setZoom(ZoomUtils.getZoom(dataService.getXmin(), dataService.getYmax(), dataService.getXmax(),
                dataService.getYmin()));
        } else {
            newService.setZoom(dataService.getZoom());
        }

        if (ObjectUtils.equals(newService.getType(), ResourcesTypeConstants.VECTOR_TILE_SERVICE)) {
            if (checkIsSameSource(newService)) {
                newService.setIsSameSource(TbCustomService.SAME_SOURCE);
            }
        }

        // The center point is read from the metadata JSON's centerX and centerY and stored as WKT,
        // e.g. "POINT(116 39)".
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(dataService.getMetaData())){
            ServiceMetaBean meta = JSON.parseObject(dataService.getMetaData(), ServiceMetaBean.class);
            String center = "POINT(" + meta.getCenterX() + " " + meta.getCenterY() + ")";
            newService.setCenter(center);
        }
        newService.setSrid(dataService.getSrid());
        newService.setXmax(dataService.getXmax());
        newService.setXmin(dataService.getXmin());
        newService.setYmax(dataService.getYmax());
        newService.setYmin(dataService.getYmin());

        // 设置服务等级 和 发布时的最大最小层级
        Integer start = serviceBean.getStart();
        Integer end = 20;
        if (start == 0) {
            start = 7;
        }
        // 设置服务链接
        JSONObject accessObj = new JSONObject();
        // 设置服务最大最小层级
        accessObj.put("svrClass", start + "-" + end);
        accessObj.put("url", newService.getUrl());
        newService.setAccess(accessObj.toJSONString());
        // 获取我的服务根节点
        List<TbresCustomCatalogNode> catalogNodeList = customCatalogNodeDao.queryByPid("8a94b7d27d93890a017d945614da0002", userid);
        if (catalogNodeList.isEmpty() || catalogNodeList.size() == 0) {
            throw new BusinessException("服务目录下没有子节点，请先新建");
        }
        // 保存资源目录关联
        TbresCustomServiceRel customServiceRel = new TbresCustomServiceRel();
        customServiceRel.setServiceId(uuid);
        customServiceRel.setNodeId(catalogNodeList.get(0).getId());
        customServiceRel.setCatalogId(catalogNodeList.get(0).getCatalogId());
        customServiceRel.setCreateTime(now);
        customServiceRelDao.save(customServiceRel);
        // 更新根节点下资源数
        TbresCustomCatalogNode catalogNode = catalogNodeList.get(0);
        catalogNode.setResNum(catalogNode.getResNum() + 1);
        customCatalogNodeDao.save(catalogNode);
        // 保存新服务
        return serviceDao.save(newService);
    }


    /**
     * 判断是否是相同数据源发布的瓦片服务
     */
    private boolean checkIsSameSource(TbCustomService service) {

        String url = service.getUrl();

        // A plain prefix test: any URL that begins with defaultMapServer counts as the same
        // source.
        if (url.startsWith(ConfigConstants.defaultMapServer)) {
            return true;
        }
        return false;
    }


    /***
     * @param service 要删除服务的相关资源
     * @description 析构资源
     */
    private void deleteRes(TbCustomService service) {
        String resId = service.getResId();
        // Nothing happens for a service that was never shared, i.e. has no resId.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(resId)) {
            resourcesDao.deleteById(resId);
            // Node links are read after the resource row is deleted but before the links
            // themselves are removed, so the nodes whose counters drop can still be found; nodes
            // that no longer exist are skipped.
            List<String> nodeIds = catalogResourcesRelDao.queryNodeIdByResId(resId);
            for (String nodeId : nodeIds) {
                Optional<TbresCatalogNode> catalogOptional = catalogNodeDao.findById(nodeId);
                if (catalogOptional.isPresent()) {
                    TbresCatalogNode tbresCatalogNode = catalogOptional.get();
                    tbresCatalogNode.setResNum(tbresCatalogNode.getResNum() - 1);
                }
            }
            catalogResourcesRelDao.deleteByResIds(new ArrayList<>(Collections.singleton(resId)));
        }
    }


    /**
     * Appends list filters for the set fields of the bean; unset fields add nothing.
     */
    private void createQueryParam(List<String> filterList, CustomServiceQueryBean queryBean) {

        // 条件过滤
        Integer resType = queryBean.getResType();
        String nodeId = queryBean.getNodeId();
        String name = queryBean.getName();
        Integer publish = queryBean.getPublish();
        Long startTime = queryBean.getStartTime();
        Long endTime = queryBean.getEndTime();
        // A node filter covers the node and all of its descendants. getSubList walks the full
        // custom catalog node table loaded here.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(nodeId)) {
            List<String> nodeList = new ArrayList<>();
            nodeList.add(nodeId);
            List<TbresCustomCatalogNode> catalogNodeList = new ArrayList<>();
            customCatalogNodeDao.findAll().forEach(node -> {
                catalogNodeList.add(node);
            });
            nodeList.addAll(catalogNodeService.getSubList(nodeList, catalogNodeList));
            filterList.add("Q_nodeId_S_IN=" + org.apache.commons.lang3.StringUtils.join(nodeList, ","));
        }
        // Type codes nest by factors of 1000. Above MIN_THIRD_CATEGORY the code must match
        // exactly. Above MIN_SECOND_CATEGORY it becomes the inclusive range code*1000 to
        // (code+1)*1000. Otherwise it becomes code*1000000 to (code+1)*1000000, so code 7 covers
        // 7000000 through 8000000.
        if (resType != null) {
            if (resType > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                filterList.add("Q_type_N_EQ=" + resType);
            } else if (resType > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                filterList.add("Q_type_N_GE=" + resType * 1000);
                filterList.add("Q_type_N_LE=" + (resType + 1) * 1000);
            } else {
                filterList.add("Q_type_N_GE=" + resType * 1000 * 1000);
                filterList.add("Q_type_N_LE=" + (resType + 1) * 1000 * 1000);
            }
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(name)) {
            filterList.add("Q_name_S_LK=" + name);
        }
        // A publish value of -1 means no filter on isPublic.
        if (publish != null && publish != -1) {
            filterList.add("Q_isPublic_N_EQ=" + publish);
        }
        // The time filter applies only when both ends are given, sent as "start&&end" to the BTW
        // operator.
        if (startTime != null && endTime != null) {
            filterList.add("Q_updateTime_D_BTW=" + startTime + "&&" + endTime);
        }
    }
}
