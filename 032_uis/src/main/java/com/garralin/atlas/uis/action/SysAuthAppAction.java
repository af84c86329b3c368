/*
 * Exposes HTTP endpoints under /sysAuthApp for listing, adding, deleting, editing, reordering and
 * counting application records. Each handler turns its bound parameter object into a
 * TbsysApplication with convertToT and hands it to ISysAuthAppService, or to TbsysApplicationDao
 * for edits and the count. The add and edit handlers run sameNameValidation first, and it throws
 * on a clash before anything is written. The list, add and delete handlers pass a fixed user id of
 * -1, catch failures, log them and return an error body. The edit and ordering handlers let
 * exceptions leave the method.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.common.exception.GarralinException;
import com.garralin.atlas.uis.dao.TbsysApplicationDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.param.ParamApplication;
import com.garralin.atlas.uis.dto.param.ParamCompleteApplication;
import com.garralin.atlas.uis.service.ISysAuthAppService;
import com.garralin.atlas.uis.utils.PermissionCountResponse;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 权限管理的应用程序相关接口
 */
@Controller
@RequestMapping("/sysAuthApp")
@Api(tags = "应用程序相关接口")
public class SysAuthAppAction {
    private Logger logger = LoggerFactory.getLogger(SysAuthAppAction.class);

    /**
     * Value of project.casRegisterApp, passed as the third argument to the service's addApp by
     * both add handlers.
     */
    @Value("${project.casRegisterApp}")
    private String casRegisterApp;

    /**
     * Value of project.casLogoutApp, passed to the service's delApps on each delete.
     */
    @Value("${project.casLogoutApp}")
    private String casLogoutApp;

    @Autowired
    private ISysAuthAppService sysAuthAppService;

    /**
     * Used directly as the DAO argument to editPermission in both edit handlers, and for the
     * count.
     */
    @Autowired
    private TbsysApplicationDao sysAuthAppDao;

    /**
     * Allows cross-origin calls from any origin and lets browsers cache the preflight answer for
     * 3600 seconds; every handler in this class carries the same setting.
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取应用程序接口", notes = "获取应用程序接口")
    @OpLog(name = "获取应用程序", detail = "获取应用程序", opType = OpLog.OpType.SEARCH)
    @RequestMapping(value = "/getApps", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object getApps(HttpServletRequest request,ParamApplication application) throws Exception {
        // Conversion runs outside the try, so a failure here escapes as an exception rather than
        // becoming the error body below.
        TbsysApplication tr = sysAuthAppService.convertToT(application, TbsysApplication.class);
        PermissionCountResponse response = new PermissionCountResponse();

        try {
            Long userid = -1L;
            Page<TbsysApplication> pageResult=sysAuthAppService.getApps(tr,userid);
            // Count is the total across all pages, while data holds only the current page's rows;
            // e.g. 45 matches viewed with a 20-row page give count 45 and at most 20 rows.
            response.setCount(pageResult.getTotalElements());
            response.setData(pageResult.getContent());

            return response;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure the GarralinException is returned as the response body, not thrown.
            return new GarralinException(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "添加应用程序接口", notes = "添加应用程序接口")
    @OpLog(name = "添加应用程序", detail = "添加应用程序", opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/addApp", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object addApp(HttpServletRequest request,ParamCompleteApplication application) throws Exception {
        TbsysApplication tr = sysAuthAppService.convertToT(application, TbsysApplication.class);
        PermissionResponse response = new PermissionResponse();

        try {
            // Throws before the register time is set or anything is saved when a same-named
            // sibling exists; the catch below turns that into a failure response carrying the
            // message.
            sameNameValidation(tr);
            Long userid = -1L;
            // Register time is set to the server's current time, replacing whatever the converted
            // entity held.
            tr.setRegistertime(new Date());
            TbsysApplication res = sysAuthAppService.addApp(tr,userid,casRegisterApp);
            response.setData(res);
            response.setMessage("添加应用程序成功！");
            return response;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return PermissionResponse.buildFailuaResponse(e);
        }
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "添加应用程序接口-新", notes = "添加应用程序接口-新")
    @OpLog(name = "添加应用程序", detail = "添加应用程序", opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/addAppNew", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object addAppNew(HttpServletRequest request, @RequestBody ParamCompleteApplication application) throws Exception {
        TbsysApplication tr = sysAuthAppService.convertToT(application, TbsysApplication.class);
        PermissionResponse response = new PermissionResponse();

        try {
            sameNameValidation(tr);
            Long userid = -1L;
            tr.setRegistertime(new Date());
            TbsysApplication res = sysAuthAppService.addApp(tr,userid,casRegisterApp);
            response.setData(res);
            response.setMessage("添加应用程序成功！");
            return response;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return PermissionResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 判断是否已经存在同名的应用程序
     * @param tr
     * @return
     * @throws Exception
     */
    private boolean sameNameValidation(TbsysApplication tr) throws Exception {
        TbsysApplication tu = new TbsysApplication();
        tu.setKey(tr.getName());
        tu.setId(tr.getId());
        // User id is null here, unlike the -1 the handlers pass.
        Page<TbsysApplication> pages= sysAuthAppService.getApps(tu,null);
        if(pages!=null && pages.getContent()!=null && pages.getContent().size()>0) {
            for(TbsysApplication app:pages){
                if (app.getParentid().equals(tr.getParentid()) && app.getType().equals(tr.getType())){
                    // An id means an edit, so a row with that same id is the record itself and is
                    // skipped. Example: editing id 5 named OA under parent 1, type 0 passes when
                    // only id 5 is named OA, and throws when id 7 is also OA under parent 1, type
                    // 0.
                    if(tr.getId()!=null){
                        if(!tr.getId().equals(app.getId()) && tr.getName().equals(app.getName())){
                            throw new RuntimeException("应用程序名已存在！");
                        }
                    }else{
                        if(tr.getName().equals(app.getName())){
                            throw new RuntimeException("应用程序名已存在！");
                        }
                    }
                }
            }
        }
        return true;
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "删除应用程序接口", notes = "删除应用程序接口")
    @OpLog(name = "删除应用程序", detail = "删除应用程序", opType = OpLog.OpType.DEL)
    @RequestMapping(value = "/delApps", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse delApps(HttpServletRequest request, String id) {
        PermissionResponse response = new PermissionResponse();
        try {
            Long userid = -1L;
            String delIds = sysAuthAppService.delApps(id, userid,casLogoutApp);
            response.setData(delIds);
            response.setMessage("删除应用程序成功！");
            return response;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return PermissionResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 编辑应用程序
     *
     * @param application
     * @param request
     * @return
     * @throws Exception
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑应用程序", notes = "编辑应用程序")
    @OpLog(name = "编辑应用", detail = "编辑应用", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/editApp", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse editApp(HttpServletRequest request, ParamCompleteApplication application) throws Exception {
        TbsysApplication tr = sysAuthAppService.convertToT(application, TbsysApplication.class);
        PermissionResponse response = new PermissionResponse();
        // When tr carries an id, the record's own row is not counted as a clash.
        sameNameValidation(tr);
        tr.setUpdatetime(new Date());
        // Children and classT are set to null on the entity, so no request values for them reach
        // editPermission.
        tr.setChildren(null);
        tr.setClassT(null);
        response.setRawData(sysAuthAppService.editPermission(sysAuthAppDao,tr, TbsysApplication.class));
        return response;
    }

    /**
     * 编辑应用程序
     *
     * @param application
     * @param request
     * @return
     * @throws Exception
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑应用程序-新", notes = "编辑应用程序-新")
    @OpLog(name = "编辑应用", detail = "编辑应用", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/editAppNew", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse editAppNew(HttpServletRequest request, @RequestBody ParamCompleteApplication application) throws Exception {
        TbsysApplication tr = sysAuthAppService.convertToT(application, TbsysApplication.class);
        PermissionResponse response = new PermissionResponse();
        sameNameValidation(tr);
        tr.setUpdatetime(new Date());
        tr.setChildren(null);
        tr.setClassT(null);
        response.setRawData(sysAuthAppService.editPermission(sysAuthAppDao,tr, TbsysApplication.class));
        return response;
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "交互两个应用程序的显示位置", notes = "交互两个应用程序的显示位置")
    @OpLog(name = "交互两个应用程序的显示位置", detail = "交互两个应用程序的显示位置", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/exchangeOrder", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse exchangeOrder(HttpServletRequest request, String id1, String id2) throws Exception {
        PermissionResponse response = new PermissionResponse();
        response.setRawData(sysAuthAppService.exchangeOrder(id1, id2));
        return response;
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "置顶", notes = "置顶")
    @OpLog(name = "交互两个应用程序的显示位置", detail = "交互两个应用程序的显示位置", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/setTop", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse setTop(HttpServletRequest request, String id) throws Exception {
        PermissionResponse response = new PermissionResponse();
        response.setRawData(sysAuthAppService.setTop(id));
        return response;
    }


    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "置底", notes = "置底")
    @OpLog(name = "交互两个应用程序的显示位置", detail = "交互两个应用程序的显示位置", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/setBottom", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse setBottom(HttpServletRequest request, String id) throws Exception {
        PermissionResponse response = new PermissionResponse();
        response.setRawData(sysAuthAppService.setBottom(id));
        return response;
    }


    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "置底", notes = "置底")
    @OpLog(name = "获取应用数目", detail = "获取应用数目", opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/count.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public PermissionResponse count(HttpServletRequest request, String id) throws Exception {
        PermissionResponse response = new PermissionResponse();
        response.setRawData(sysAuthAppDao.getCountUnderParent(-1));
        return response;
    }

}
