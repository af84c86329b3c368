/*
 * Endpoints under /custom/favorite that add resources to, or remove them from, the caller's
 * favorites. Both handlers resolve the user with AuthUtils.getUserId and pass the resIds string
 * with that id to ICustomFavoriteService. They return a plain success response, or a failure
 * response built from any exception.
 */
package com.garralin.atlas.map.rescenter.custom.action;

import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.custom.service.ICustomFavoriteService;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/favorite")
public class CustomFavoriteAction {

    final ICustomFavoriteService favoriteService;

    public CustomFavoriteAction(ICustomFavoriteService favoriteService) {
        this.favoriteService = favoriteService;
    }

    /**
     * 添加资源收藏
     *
     * @param request
     * @param resIds
     * @return
     */
    @ApiOperation(value = "添加资源收藏", notes = "添加资源收藏")
    @RequestMapping(value = "/add.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addFavorite(HttpServletRequest request, String resIds) {
        try {
            Long userid = AuthUtils.getUserId(request);
            // resIds is a single string, so parsing it into individual resource ids happens in the
            // service.
            favoriteService.addFavorite(resIds, userid);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除资源收藏
     *
     * @param request
     * @param resIds
     * @return
     */
    @ApiOperation(value = "删除资源收藏", notes = "添加资源收藏")
    @RequestMapping(value = "/cancel.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelFavorite(HttpServletRequest request, String resIds) {
        try {
            Long userid = AuthUtils.getUserId(request);
            // Mirrors addFavorite: same parameters and the same success and failure handling,
            // calling cancelFavorite instead.
            favoriteService.cancelFavorite(resIds, userid);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
