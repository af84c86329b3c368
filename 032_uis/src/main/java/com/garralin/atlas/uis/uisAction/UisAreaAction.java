/*
 * Serves administrative-region data as JSON over two GET endpoints. Each endpoint checks or
 * converts its request input, then delegates to the area service. The result is wrapped with
 * SysAuthActionUtils.wrapperReturnData. The tree endpoint hands the injected area DAO to the
 * service on every call, while the name endpoint passes only the name.
 */
package com.garralin.atlas.uis.uisAction;

import com.garralin.atlas.uis.action.SysAuthActionUtils;
import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.dao.TbCustomRegionDao;
import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.dto.param.ParamArea;
import com.garralin.atlas.uis.service.ISysAuthAreaService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Api(tags = "UIS行政区划接口")
@RequestMapping(value = "/uis/rest/area")
public class UisAreaAction {

    /**
     * Not queried here directly; it is handed to the area service on each getAreaTree call.
     */
    @Autowired
    private TbsysAreaDao sysAreaDao;

    @Autowired
    private TbCustomRegionDao customRegionDao;

    @Autowired
    private ISysAuthAreaService sysAuthAreaService;

    /**
     * Allows cross-origin calls from any origin, and browsers may cache the preflight result for
     * 3600 seconds.
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取区划树接口", notes = "获取区划树接口")
    @OpLog(name = "获取区域树", detail = "获取区域树", opType= OpLog.OpType.SEARCH)
    @RequestMapping(value = "/getAreaTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse getAreaTree(HttpServletRequest request, ParamArea area) throws Exception {

        // Without @RequestBody, ParamArea is bound from query parameters. It is then converted
        // into the TbsysArea entity type that getAreaTree takes as its filter.
        TbsysArea filter = sysAuthAreaService.convertToT(area, TbsysArea.class);

        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.getAreaTree(sysAreaDao,filter));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "根据行政区划名称获取区划树接口", notes = "根据行政区划名称获取区划树接口")
    @OpLog(name = "根据行政区划名称获取区划树接口", detail = "根据行政区划名称获取区划树接口", opType= OpLog.OpType.SEARCH)
    @RequestMapping(value = "/getAreaByName", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse getAreaTreeByName(HttpServletRequest request, String name) throws Exception {
        // isBlank treats null, empty and whitespace-only names alike, so any of them returns the
        // failure response and the service is never called.
        if(StringUtils.isBlank(name)){
            return PermissionResponse.buildFailuaResponse("参数 name 不能为空");
        }

        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.getAreaListByName(name));
    }

}
