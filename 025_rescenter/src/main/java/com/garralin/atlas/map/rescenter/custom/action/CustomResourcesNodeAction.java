/*
 * Endpoints under /custom/resources for the caller's resources: a paged list, setting sharing,
 * deleting data or map services, moving resources to a node, publishing a service, and listing the
 * services published from a data resource. Most handlers resolve the user with
 * AuthUtils.getUserId, delegate to ICustomResourcesNodeService, and report the outcome with a
 * fixed message or a data payload. setResourcesShared is the only handler that calls no user
 * lookup. Exceptions from any handler become a failure response.
 */
package com.garralin.atlas.map.rescenter.custom.action;

import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.bean.query.CustomServiceQueryBean;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BasePagerResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.custom.bean.PublishServiceBean;
import com.garralin.atlas.map.rescenter.custom.dto.VTbCustomServiceNode;
import com.garralin.atlas.map.rescenter.custom.service.ICustomResourcesNodeService;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/resources")
public class CustomResourcesNodeAction {

    final ICustomResourcesNodeService resourcesNodeService;

    public CustomResourcesNodeAction(ICustomResourcesNodeService resourcesNodeService) {
        this.resourcesNodeService = resourcesNodeService;
    }

    /**
     * 获取我的资源列表
     *
     * @param request
     * @param queryBean
     * @return
     */
    @ApiOperation(value = "获取我的资源列表", notes = "获取我的资源列表")
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getServiceNodeList(HttpServletRequest request, CustomServiceQueryBean queryBean) {
        try {
            // The list endpoint uses BasePagerResponse instead of a data payload, so clients read
            // results and totalCount.
            BasePagerResponse response = new BasePagerResponse();
            Long userid = AuthUtils.getUserId(request);
            Page<VTbCustomServiceNode> pages = resourcesNodeService.list(queryBean, userid);
            // Only the current page's rows go into results, while totalCount holds the total
            // across all pages. For example, 45 matches with a page size of 10 give at most 10
            // results and a totalCount of 45.
            response.setResults(pages.getContent());
            response.setTotalCount(pages.getTotalElements());
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源设置共享
     *
     * @param request
     * @param queryBean
     * @return
     */
    @ApiOperation(value = "资源设置共享", notes = "资源设置共享")
    @RequestMapping(value = "/resourcesShared.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setResourcesShared(HttpServletRequest request, CustomServiceQueryBean queryBean) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // No user id is resolved here; the query bean alone tells the service which resources
            // to share and how.
            resourcesNodeService.setResourcesShared(queryBean);
            response.setMessage("设置成功!");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除数据服务
     *
     * @param request
     * @param ids
     * @return
     */
    @ApiOperation(value = "删除数据服务", notes = "删除数据服务")
    @RequestMapping(value = "/data/deleteDataService.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteDataService(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // Data and map services have separate delete endpoints, and each passes the ids string
            // with the user id to its own service method.
            resourcesNodeService.deleteDataService(ids, userid);
            response.setMessage("删除成功");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 删除地图服务
     *
     * @param request
     * @param ids
     * @return
     */
    @ApiOperation(value = "删除地图服务", notes = "删除地图服务")
    @RequestMapping(value = "/service/deleteMapService.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteMapService(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // Same flow as deleteDataService, calling deleteMapService on the map service side.
            resourcesNodeService.deleteMapService(ids, userid);
            response.setMessage("删除成功");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 移动资源
     *
     * @param request
     * @param serviceIds
     * @param nodeId
     * @param catalogId
     * @return
     */
    @ApiOperation(value = "移动资源", notes = "移动资源")
    @RequestMapping(value = "/moveRes2Node.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse moveRes2Node(HttpServletRequest request, String serviceIds, String nodeId, String catalogId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // All three ids stay as strings, together with the user id; the service moves the
            // listed resources into the target node and catalog.
            resourcesNodeService.moveRes2Node(serviceIds,nodeId,catalogId,userid);
            response.setMessage("移动成功");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 发布服务
     *
     * @param request
     * @param serviceBean
     * @return
     */
    @ApiOperation(value = "发布服务", notes = "发布服务")
    @RequestMapping(value = "/publishService.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse publishService(HttpServletRequest request, PublishServiceBean serviceBean) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // The PublishServiceBean is bound from the request parameters and passed whole, along
            // with the publishing user.
            resourcesNodeService.publishService(serviceBean,userid);
            response.setMessage("发布成功");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Unlike the other handlers, this one has no Javadoc, and its inputs are the data resource id
     * and the caller.
     */
    @ApiOperation(value = "查询数据发布的服务", notes = "查询数据发布的服务")
    @RequestMapping(value = "/dataPublish2Service.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse dataPublish2Service(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // The service result becomes the data payload, and a fixed success message is set
            // beside it.
            response.setData(resourcesNodeService.dataPublish2Service(id,userid));
            response.setMessage("查询成功");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

}
