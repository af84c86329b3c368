/*
 * A Spring MVC controller that lists system resources through ISystemResourceService. It binds
 * request parameters into a query bean, converts the service's map result to a fastjson tree, and
 * writes it as a gzip response through GzipResponse. Failures are logged and written the same way
 * as error responses.
 */
package com.garralin.atlas.map.rescenter.resmain.action;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;
import com.garralin.atlas.map.base.response.GzipResponse;
import com.garralin.atlas.map.rescenter.resmain.service.ISystemResourceService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统资源
 */
@Controller
@RequestMapping("/resources/system")
public class SystemResourcesAction {
    private final Logger logger = LoggerFactory.getLogger(SystemResourcesAction.class);

    /**
     * Constructor injection sets this field once, and it cannot be reassigned.
     */
    final ISystemResourceService resService;

    public SystemResourcesAction(ISystemResourceService resService) {
        this.resService = resService;
    }

    /**
     * 查询
     *
     * @param request
     * @param httpResponse
     * @param filter
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET})
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public void list(HttpServletRequest request, HttpServletResponse httpResponse, BaseResourcesQueryBean filter) {
        try {
            // The filter is bound from request parameters by Spring.
            Map<String, Object> res = resService.list(filter, null);
            // The date pattern is passed to GzipResponse together with the JSON tree.
            GzipResponse.buildSuccessGzipResponse(httpResponse, JSON.toJSON(res), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            GzipResponse.buildFailuaGzipResponse(httpResponse, e);
        }
    }
}
