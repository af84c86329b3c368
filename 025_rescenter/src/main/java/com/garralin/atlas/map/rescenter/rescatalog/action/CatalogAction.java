/*
 * Spring MVC controller under /catalog with endpoints that save, list, change the visibility
 * status of, delete and reorder catalogs, each reachable by GET or POST and answering JSON. Every
 * handler hands its parameters to the injected ICatalogService and turns the outcome into a
 * BaseResponse: a plain success response for writes, a BaseObjectResponse carrying the list for
 * reads, and a failure response when the service throws. The handlers share no state beyond the
 * service and need no particular call order.
 */
package com.garralin.atlas.map.rescenter.rescatalog.action;

import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogService;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 目录管理controller
 **/
@Controller
@RequestMapping("/catalog")
public class CatalogAction {

    /**
     * Field-injected by Spring; every handler below delegates its work to this service.
     */
    @Autowired
    private ICatalogService catalogService;

    @ApiOperation(value = "保存目录", notes = "保存目录")
    @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse save(HttpServletRequest request, String json) throws IOException {
        // Catching Exception covers checked and unchecked failures alike, so the client always
        // gets a JSON BaseResponse instead of a servlet error page, and the declared IOException
        // never actually escapes.
        try {
            // The JSON text is passed on unparsed together with the request, and null fills the
            // service's third parameter.
            catalogService.save(request, json, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "获取目录", notes = "获取目录")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getCatalog(HttpServletRequest request, Boolean isUsing) throws IOException {
        // The data-carrying response is built before the try so the success path only has to fill
        // it; on failure it is discarded and a separate failure response is returned.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // isUsing is a nullable Boolean bound from the request parameter, so an absent
            // parameter reaches the service as null rather than false.
            List<TbresCatalog> catalogList = catalogService.getCatalog(isUsing);
            response.setData(catalogList);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "设置可见", notes = "设置可见")
    @RequestMapping(value = "/status.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setStatus(HttpServletRequest request, String id, Integer status) throws IOException {
        try {
            // status is bound as an Integer and may be null when the parameter is missing; it is
            // forwarded as is, with null for the last argument.
            catalogService.setStatus(request, id, status, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "删除目录", notes = "删除目录")
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteCatalog(HttpServletRequest request, String ids) {
        try {
            // ids arrives as one string and is handed over unsplit, so any parsing of several ids
            // happens beyond this controller.
            catalogService.deleteCatalog(request, ids, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 目录排序
     *
     * @param catalogId 当前的目录id
     * @param flag      排序方式
     */
    @ApiOperation(value = "目录排序", notes = "目录排序")
    @RequestMapping(value = "/sort.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse catalogSort(HttpServletRequest request, String catalogId, Integer flag) {
        try {
            catalogService.catalogSort(catalogId, flag);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            // This handler reports only the exception message rather than the exception itself and
            // prints no stack trace.
            return BaseResponse.buildFailuaResponse(e.getMessage());

        }
    }
}
