/*
 * Spring MVC controller under /atlasVtile with three JSON endpoints. Two of them pass their
 * request parameters to IAtlasVtileService, and the third reads the caller's id from the OAuth2
 * login. Each handler catches every exception and turns it into BaseResponse.buildFailuaResponse,
 * so the client always gets a JSON body instead of a servlet error page.
 */
package com.garralin.atlas.map.rescenter.resmain.action;

import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.resmain.bean.PublishServiceBean;
import com.garralin.atlas.map.rescenter.resmain.service.IAtlasVtileService;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/atlasVtile")
public class AtlasVtileAction  {

    /**
     * Field-injected service that does the publishing and status-update work; this controller only
     * wraps its results.
     */
    @Autowired
    private IAtlasVtileService atlasVtileService;

    /**
     * Accepts GET or POST. Spring binds PublishServiceBean from the request parameters by property
     * name, and the bound bean is passed to the service unchanged.
     */
    @RequestMapping(value = "/publishServiceByManager.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse publishServiceByManager(HttpServletRequest request, PublishServiceBean serviceBean) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            atlasVtileService.publishServiceByManager(serviceBean);
            response.setMessage("发布地图服务成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "获取当前用户ID", notes = "获取当前用户ID")
    @RequestMapping(value = "/getUserId.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    BaseResponse getUserInfo(HttpServletRequest request) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // The cast assumes the login was made through OAuth2. If there is no principal,
            // getPrincipal on the next line throws; if the principal is another kind, the cast
            // throws. Both exceptions fall into the catch below.
            OAuth2AuthenticationToken auth2AuthenticationToken = (OAuth2AuthenticationToken)request.getUserPrincipal();
            OAuth2User user = auth2AuthenticationToken.getPrincipal();
            // Reads the custom "f_userid" attribute of the OAuth2 user. A value that is not a
            // String throws ClassCastException, which is caught and returned as a failure.
            String userId = (String)user.getAttribute("f_userid");
            response.setData(userId);
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * POST only, unlike the other two endpoints. taskId and status come from request parameters,
     * and the service call does the update.
     */
    @RequestMapping(value = "/updateServiceCutStatus.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateServiceCutStatus(HttpServletRequest request, String taskId, Integer status) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            atlasVtileService.updateServiceCutStatus(taskId, status);
            response.setMessage("修改切片服务状态成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
