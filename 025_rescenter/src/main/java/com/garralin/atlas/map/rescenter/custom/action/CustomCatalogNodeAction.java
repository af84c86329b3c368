/*
 * Endpoints under /custom/node for the caller's own catalog: listing nodes, deleting nodes, saving
 * a new or edited node, and fetching one resource's detail. Each handler resolves the user with
 * AuthUtils.getUserId and passes that id to ICustomCatalogNodeService together with the request
 * parameters, so filtering and ownership checks belong to the service. Results are returned as
 * data in a BaseObjectResponse, or as a plain success response. Any exception becomes a failure
 * response.
 */
package com.garralin.atlas.map.rescenter.custom.action;

import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.custom.bean.CustomCatalogNodeQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomCatalogNodeService;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/node")
public class CustomCatalogNodeAction {

    final ICustomCatalogNodeService catalogNodeService;

    public CustomCatalogNodeAction(ICustomCatalogNodeService catalogNodeService) {
        this.catalogNodeService = catalogNodeService;
    }

    /**
     * 获取我的资源目录列表
     *
     * @param request
     * @param queryBean
     * @return
     */
    @ApiOperation(value = "获取我的资源目录列表", notes = "获取我的资源目录列表")
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getNodeList(HttpServletRequest request, CustomCatalogNodeQueryBean queryBean) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            Long userid = AuthUtils.getUserId(request);
            // The query bean and the user id both go to the service, which returns the node list
            // that becomes the response data.
            response.setData(catalogNodeService.list(queryBean,userid));
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除我的资源节点
     *
     * @param request
     * @param ids
     * @return
     */
    @ApiOperation(value = "删除我的资源节点", notes = "删除我的资源节点")
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteNode(HttpServletRequest request,String ids){
        try {
            Long userid = AuthUtils.getUserId(request);
            // ids is passed as one string, with the user id, so the service can split it and
            // restrict deletion to this user's nodes.
            catalogNodeService.deleteNode(ids,userid);
            return BaseResponse.buildSuccessResponse();
        }catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 新增/修改我的资源节点
     *
     * @param request
     * @param json json格式的参数
     * @return
     */
    @ApiOperation(value = "新增/修改我的资源节点", notes = "新增/修改我的资源节点")
    @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveCatalogNode(HttpServletRequest request,String json){
        try {
            Long userid = AuthUtils.getUserId(request);
            // A single endpoint covers both add and edit; the service decides between them from
            // the parsed json.
            catalogNodeService.save(json,userid);
            return BaseResponse.buildSuccessResponse();
        }catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取我的资源详情
     *
     * @param request
     * @param id
     * @return
     */
    @ApiOperation(value = "获取我的资源详情", notes = "获取我的资源详情")
    @RequestMapping(value = "/serviceDetail.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse serviceDetail(HttpServletRequest request,String id){
        // Created outside the try block; a failure returns a different response object.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id is resolved inline, so a failed lookup is caught by the same handler as
            // a service error.
            TbCustomService service = catalogNodeService.serviceDetail(id,AuthUtils.getUserId(request));
            response.setData(service);
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
