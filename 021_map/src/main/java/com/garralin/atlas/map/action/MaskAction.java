/*
 * Exposes one endpoint, /mask/save.do over GET or POST, that passes geometry text to the mask
 * service and answers with JSON. A blank geometry is rejected before the service is called.
 * Otherwise the Integer id returned by addGeometry becomes the response data.
 */
package com.garralin.atlas.map.action;

import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.data.service.IMaskService;

import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/mask")
public class MaskAction {

    private final IMaskService maskService;

    public MaskAction(IMaskService maskService) {
        this.maskService = maskService;
    }

    @ApiOperation(value = "保存掩模数据", notes = "保存掩模数据")
    @RequestMapping(value = "/save.do", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse save(String geometry) {
        // Any exception, including one from addGeometry, becomes a failure response rather than an
        // HTTP error, so callers must check the response body.
        try {
            if (StringUtils.isBlank(geometry)) {
                return BaseResponse.buildFailuaResponse("参数geometry 不能为空");
            }
            Integer maskId = maskService.addGeometry(geometry);
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(maskId);
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
