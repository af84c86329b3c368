/*
 * Builds a JSON object of map settings and looks up the current city configuration. getMapParams
 * mostly copies values from ConfigConstants, takes the login model from ProjectConfig, and lets
 * the default service, when one can be found, replace the fallback source name and center
 * coordinate. A WKT center is reduced to plain "x,y" text before it is stored. current asks the
 * city repository for a single-row page with no filter and returns that row or null.
 */
package com.garralin.atlas.map.config.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.utils.PointUtils;
import com.garralin.atlas.map.config.dao.MapCityDao;
import com.garralin.atlas.map.config.dto.TbMapCity;
import com.garralin.atlas.map.config.service.IMapConfigService;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.service.service.IBaseServiceService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Point;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MapConfigServiceImpl implements IMapConfigService {
    /**
     * Not required, so the field is null when no IBaseServiceService bean exists; getMapParams
     * checks for that and keeps the constant defaults.
     */
    @Autowired(required = false)
    IBaseServiceService baseServiceService;

    @Autowired
    ProjectConfig projectConfig;

    @Autowired
    MapCityDao mapCityDao;

    @Override
    public JSONObject getMapParams(String belongService) {
        // A new object is built on each call, so callers can change it without touching shared
        // state.
        JSONObject params = new JSONObject();

        TbCustomService service = null;
        if(baseServiceService != null) {
            service = baseServiceService.getDefaultService();
        }
        // These fallbacks are kept when there is no default service, and the center is also kept
        // when the service has an empty center.
        String defaultServiceName = ConfigConstants.defaultServiceName;
        String defaultCenterCoor = ConfigConstants.defaultCenterCoor;

        if(service != null) {
            // The service name is taken even when the center is missing, so the name and the
            // center can come from different sources.
            defaultServiceName = service.getServiceName();
            if(StringUtils.isNotEmpty(service.getCenter())) {
                // the service center is stored as WKT; expose it as "x,y"
                defaultCenterCoor = service.getCenter();
                Point center = PointUtils.getPointByWkt(defaultCenterCoor);

                // For example, POINT(116.4 39.9) becomes "116.4,39.9", joining the two doubles
                // with a comma.
                defaultCenterCoor = center.getX() + "," + center.getY();
            }
        }

        params.put("defaultMapServer", ConfigConstants.defaultMapServer);
        params.put("generateTmpStyleUrl", ConfigConstants.generateTmpStyleUrl);
        params.put("defaultSourceUrl", ConfigConstants.defaultSourceUrl);
        params.put("defaultCenterCoor", defaultCenterCoor);
        params.put("defaultSourceName", defaultServiceName);
        params.put("styleId", ConfigConstants.styleId);
        params.put("belongService", ConfigConstants.belongService);
        params.put("xqstyleId", ConfigConstants.xqstyleId);
        params.put("xqbelongService", ConfigConstants.xqbelongService);
        params.put("urlArray", ConfigConstants.urlArray);
        params.put("loginModel", projectConfig.getLoginModel());
        // The key is always present with a null value.
        params.put("transmitServerUrl", null);
        params.put("AtlasVtilePreviewUrl", ConfigConstants.previewUrl);
        params.put("AtlasVtilePrefixUrl", ConfigConstants.atlasVtilePrefixUrl);
        params.put("publishVtileServiceUrl",ConfigConstants.publishVtileServiceUrl);
        params.put("cutVtileDataSourceId",ConfigConstants.cutVtileDataSourceId);
        params.put("cutVtileDataSourceName",ConfigConstants.cutVtileDataSourceName);
        params.put("cutVtileDataSourceUri",ConfigConstants.cutVtileDataSourceUri);
        params.put("graphicsSystemUrl",ConfigConstants.graphicsSystemUrl);

        return params;
    }

    @Override
    public TbMapCity current() {
        // first stored city configuration, or null if none exists
        List<TbMapCity> citys = mapCityDao.findAll(null,PageRequest.of(0,1)).getContent();
        TbMapCity result = null;
        // With an empty table this guard returns null instead of calling get(0). No sort is given,
        // so the database decides which row comes first.
        if(citys != null && citys.size() >0){
            result = citys.get(0);
        }
        return result;
    }
}
