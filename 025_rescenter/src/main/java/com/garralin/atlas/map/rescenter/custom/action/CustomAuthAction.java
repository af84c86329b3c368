/*
 * Single endpoint, auth/keyList.do, which returns the caller's application keys and secret keys.
 * It resolves the user from the request, passes that id and the KeyQueryBean filters to
 * ICustomAuthService, and wraps the result as data in a BaseObjectResponse. Exceptions become a
 * failure response.
 */
package com.garralin.atlas.map.rescenter.custom.action;

import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.custom.query.KeyQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomAuthService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("auth")
public class CustomAuthAction {

    final ICustomAuthService authService;

    public CustomAuthAction(ICustomAuthService authService) {
        this.authService = authService;
    }

    /**
     * 根据用户查询APPKEY和SECRETKEY
     *
     * @param request
     * @param keyQueryBean
     * @return
     */
    @RequestMapping(value = "/keyList.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse keyList(HttpServletRequest request, KeyQueryBean keyQueryBean) {
        try {
            // The lookup is scoped to this user id, so a caller only receives keys tied to their
            // own account.
            Long userid = AuthUtils.getUserId(request);
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(authService.keyList(userid, keyQueryBean));
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

}
