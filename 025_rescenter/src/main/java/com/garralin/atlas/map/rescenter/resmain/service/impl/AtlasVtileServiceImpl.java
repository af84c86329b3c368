/*
 * Publishes a vector map service record built from one or more existing data services, and updates
 * cut status by task id. publishServiceByManager reads the request bean, strips wrapping braces
 * from the id list and loads every listed data service through the DAO. It then merges their
 * bounding boxes, fills a new TbCustomService with fixed type, status, visibility and render
 * settings, and saves it. updateServiceCutStatus checks both arguments and hands the update to the
 * DAO by task id.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.utils.ZoomUtils;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.resmain.bean.PublishServiceBean;
import com.garralin.atlas.map.rescenter.resmain.service.IAtlasVtileService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AtlasVtileServiceImpl implements IAtlasVtileService {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    TbCustomServiceDao serviceDao;

    /**
     * 发布矢量地图服务
     */
    @Override
    public void publishServiceByManager(PublishServiceBean serviceBean) {
        String dataServiceIds = serviceBean.getDataServiceIds();
        String serviceName = serviceBean.getServiceName();
        String serviceAliasName = serviceBean.getServiceAliasName();
        String defaultStyleId = serviceBean.getDefaultStyleId();
        String thumb = serviceBean.getThumb();
        if(StringUtils.isEmpty(dataServiceIds))
            throw new BusinessException("数据服务ID不能为空");
        // Either brace removes exactly one character from each end, so "{a,b}" becomes "a,b"; the
        // list is then split on commas with no trimming, so "a, b" looks up " b".
        if(dataServiceIds.contains("{") || dataServiceIds.contains("}"))
            dataServiceIds = dataServiceIds.substring(1,  dataServiceIds.length() - 1);
        // The first id supplies owner and srid; the extent is the union over all ids, while the
        // full list is stored as the source id below.
        String dataServiceId = dataServiceIds.split(",")[0];
        //验证数据服务是否存在
        TbCustomService dataService = serviceDao.findById(dataServiceId).orElse(null);
        if(dataService == null)
            throw new BusinessException("数据服务不存在");
        // The extent starts from the first service, and the loop visits that id again, which
        // leaves it unchanged; every id must exist or the call fails before anything is saved.
        Double xmin = dataService.getXmin(), ymin = dataService.getYmin(), xmax = dataService.getXmax(), ymax = dataService.getYmax();
        for (String id : dataServiceIds.split(",")) {
            TbCustomService other = serviceDao.findById(id).orElseThrow(() -> new BusinessException("数据服务不存在"));
            // Merging happens only while the running xmin and the other service's xmin are both
            // set, so if the first service has no xmin the extent stays null for all ids. Example:
            // boxes (0,0)-(10,5) and (-2,1)-(8,9) merge to (-2,0)-(10,9).
            if (other.getXmin() != null && xmin != null) {
                xmin = Math.min(xmin, other.getXmin()); ymin = Math.min(ymin, other.getYmin());
                xmax = Math.max(xmax, other.getXmax()); ymax = Math.max(ymax, other.getYmax());
            }
        }
        TbCustomService newService = new TbCustomService();
        String serviceId = serviceBean.getServiceId();
        // The request's service id becomes the new record's primary key; it is checked only after
        // all data-service lookups have passed.
        if(StringUtils.isEmpty(serviceId))
            throw new BusinessException("服务ID不能为空");
        newService.setId(serviceId);
        newService.setType(ResourcesTypeConstants.VECTOR_MAP_SERVICE);
        newService.setName(serviceAliasName);
        // The data-service thumb is kept unless the request gives one a few lines later.
        newService.setThumb(dataService.getThumb() ==null ? "" : dataService.getThumb());
        newService.setStatus(TbCustomService.VECTOR_TILE_TYPE);
        newService.setIsDefault(TbCustomService.NOT_DEFAULT);
        newService.setSource(TbCustomService.OUTSIDE);
        newService.setIsPublic(TbCustomService.PRIVATE);
        newService.setSourceId(dataServiceIds);
        newService.setServiceName(serviceName);
        newService.setStyleId(defaultStyleId);

        Date now = new Date();
        newService.setCreateTime(now);
        newService.setUpdateTime(now);

        if(StringUtils.isNotEmpty(thumb))
            newService.setThumb(thumb);

        newService.setUserid(dataService.getUserid());
        // Arguments go in the order left, top, right, bottom, that is the upper-left corner and
        // then the lower-right corner of the merged extent.
        newService.setZoom(ZoomUtils.getZoom(xmin, ymax, xmax, ymin));

        newService.setIsSameSource(TbCustomService.SAME_SOURCE);
        newService.setSrid(dataService.getSrid());
        newService.setXmax(xmax);
        newService.setXmin(xmin);
        newService.setYmax(ymax);
        newService.setYmin(ymin);

        // Fixed render settings: the image script always returns true, image and data caching are
        // off, and both cache level ranges span 1 to 20.
        String renderInfo = "{\"imgScript\": \"function (serverName, styleId, level, tileSize, ratio, cost) {\\n    return true;\\n}\", \"imgCacheMode\": 1, \"needImgCache\": false, \"imgCacheLevel\": [1, 20], \"needDataCache\": false, \"dataCacheLevel\": [1, 20]}";
        newService.setRenderInfo(renderInfo);
        serviceDao.save(newService);
    }

    /**
     * 设置服务切片状态
     */
    @Override
    public void updateServiceCutStatus(String taskId, Integer status) {
        if(StringUtils.isEmpty(taskId))
            throw new BusinessException("切片任务ID不能为空");
        if(null == status)
            throw new BusinessException("切片状态不能为空");
        // The log line is written before the DAO update runs.
        logger.info("修改切片状态成功，任务ID：" + taskId + "切片状态：" + status);
        serviceDao.updateStatusByTaskId(taskId, status);
    }
}
