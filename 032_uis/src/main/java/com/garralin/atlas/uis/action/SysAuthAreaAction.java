/*
 * Exposes HTTP endpoints under /sysAuthArea for creating, listing, deleting and uploading
 * administrative areas, and for building an area tree. Handlers convert bound parameters into
 * TbsysArea with convertToT and call ISysAuthAreaService, passing TbsysAreaDao as the DAO. Each
 * result is wrapped by SysAuthActionUtils.wrapperReturnData. None of the handlers catch
 * exceptions, so failures, including the duplicate-name RuntimeException, leave the method as
 * thrown.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.dto.param.ParamArea;
import com.garralin.atlas.uis.dto.param.ParamCompleteArea;
import com.garralin.atlas.uis.service.ISysAuthAreaService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 行政区划相关接口
 */
@Controller
@RequestMapping("/sysAuthArea")
@Api(tags = "区域相关接口")
public class SysAuthAreaAction {
    @Autowired
    private ISysAuthAreaService sysAuthAreaService;

    /**
     * DAO handed to every service call in this class.
     */
    @Autowired
    private TbsysAreaDao sysAreaDao;

    /**
     * 添加子行政区划
     *
     * @return
     * @throws Exception
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "添加子区域接口", notes = "添加子区域接口")
    @OpLog(name="添加子区域",detail="添加子区域",opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/addAreaSonXzqh", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse addAreaSonXzqh(HttpServletRequest request, ParamCompleteArea area) throws Exception {
        TbsysArea filter = sysAuthAreaService.convertToT(area, TbsysArea.class);
        TbsysArea farea = new TbsysArea();
        // 进行同名验证
        Page<TbsysArea> pTbAreas = sysAuthAreaService.getPermissionList(farea, "Q_name_S_EQ=" + filter.getName(), sysAreaDao, null, "asc", "id");
        if (pTbAreas != null && pTbAreas.getContent() != null && pTbAreas.getContent().size() > 0) {
            throw new RuntimeException("辖区名已存在！");
        }
        // These values place the new area at level 0 under parent -1 with type 0, and its whole
        // name is just its own name.
        filter.setLevel((short) 0);
        filter.setPid("-1");
        filter.set_parentId("-1");
        filter.setType("0");
        filter.setWholeName(filter.getName());
        filter.setParentid(-1);

        return  SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.addPermission(sysAreaDao,filter));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取区域列表", notes = "获取区域列表")
    @OpLog(name="获取区域列表",detail="获取区域列表",opType = OpLog.OpType.SEARCH)
    @RequestMapping(value = "/getAreaList", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse getAreaList(HttpServletRequest request, @ApiParam(name = "区域查询参数类", value = "区域查询参数类") ParamArea area) throws Exception {

        TbsysArea filter = sysAuthAreaService.convertToT(area, TbsysArea.class);
        // The name and code field list is passed as the fourth argument to getPermissionList.
        List<String> areaLst = Arrays.asList("name", "code");
        // Only rows with parentid -1 are listed. Type 0 adds a second clause, giving
        // Q_parentid_N_EQ=-1;Q_type_S_EQ=0, while any other or missing type leaves type
        // unfiltered.
        String where = "Q_parentid_N_EQ=-1";
        if (filter != null && filter.getType() != null) {
            if (filter.getType().equals("0")) {
                where = where + ";Q_type_S_EQ=" + filter.getType();
            }
        }
        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.getPermissionList(filter, where, sysAreaDao, areaLst, "asc", "id"));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取区域树接口", notes = "获取区域树接口")
    @OpLog(name="获取区域树",detail="获取区域树",opType = OpLog.OpType.SEARCH)
    @RequestMapping(value = "/getAreaTree", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse getAreaTree(HttpServletRequest request, ParamArea area) throws Exception {
        TbsysArea filter = sysAuthAreaService.convertToT(area, TbsysArea.class);
        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.getAreaTree(sysAreaDao,filter));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "删除区域接口", notes = "删除区域接口")
    @OpLog(name="删除区域",detail="删除区域",opType = OpLog.OpType.DEL)
    @RequestMapping(value = "/delAreas", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse delAreas(HttpServletRequest request, String ids) throws Exception {
        // The ids string is passed on unparsed to the shared deletePermissions, together with the
        // error text this area handler supplies.
        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.deletePermissions(sysAreaDao,ids,"待删除的辖区id为空！"));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "上传区域接口", notes = "上传区域接口")
    @OpLog(name="上传区域",detail="上传区域",opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/uploadArea", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse uploadArea(HttpServletRequest request,@RequestParam(value = "geoFile", required = false) Object geoFile) throws Exception {
        return SysAuthActionUtils.wrapperReturnData(sysAuthAreaService.uploadArea(sysAreaDao,geoFile));
    }
}
