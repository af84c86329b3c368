/*
 * Spring MVC controller under /resources/base for the resource catalogue: listing, detail,
 * register and unregister, putting resources on or off a node, and export and restore of resource
 * data. Most handlers call IBaseResourceService and turn exceptions into failure responses. Export
 * takes several calls: resourcesExport.do returns a name, the client polls rsFileSuccess.do with a
 * uuid until tmpdir/uuid.zip exists, which stores the uuid in the session, and downloadRsFile.do
 * then streams that zip. Restore is similar: decompressionRsFile.do stores the extracted folder in
 * the session, recoverRsData.do reads files from it, and recoverRsDataSuccess.do polls a static
 * flag in BaseResourceServiceImpl.
 */
package com.garralin.atlas.map.rescenter.resmain.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.bean.ResourcesMetaBean;
import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;
import com.garralin.atlas.map.base.context.SpringContextHolder;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.base.response.GzipResponse;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.resmain.bean.meta.BaseFieldBean;
import com.garralin.atlas.map.rescenter.resmain.context.ResourceContext;
import com.garralin.atlas.map.rescenter.resmain.service.IBaseResourceService;
import com.garralin.atlas.map.rescenter.resmain.service.impl.BaseResourceServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/resources/base")
public class ResourcesAction {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Set once by constructor injection and shared by every request.
     */
    private final IBaseResourceService baseResourceService;

    public ResourcesAction(IBaseResourceService baseResourceService) {
        this.baseResourceService = baseResourceService;
    }

    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET})
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public void list(HttpServletRequest request, HttpServletResponse httpResponse, BaseResourcesQueryBean filter) {
        try {
            Long userid = null;
            String ctxPath = request.getContextPath();
            Map<String, Object> res = baseResourceService.list(filter, ctxPath, userid);
            // fastjson first converts the result map to its JSON tree, and dates are written in
            // the "yyyy-MM-dd HH:mm:ss" pattern. Failures also go through the gzip writer, so the
            // client reads both outcomes the same way.
            GzipResponse.buildSuccessGzipResponse(httpResponse, JSON.toJSON(res), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            GzipResponse.buildFailuaGzipResponse(httpResponse, e);
        }
    }

    //资源中心列表查询接口
    @RequestMapping(value = "/list/new.do", method = {RequestMethod.POST, RequestMethod.GET})
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public BaseResponse getResList(HttpServletRequest request, HttpServletResponse httpResponse, BaseResourcesQueryBean filter) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // Unlike most handlers here, this one takes the user id from the request through
            // AuthUtils and passes it to getResList.
            Long userid = AuthUtils.getUserId(request);
            Map<String, Object> res = baseResourceService.getResList(filter, userid);
            response.setData(res);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }



    /**
     * withApply defaults to false, useTransmit to true and ignoreAuth to false when those request
     * parameters are missing. All three are passed to the service unchanged.
     */
    @RequestMapping(value = "/detail.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request, String id
            , @RequestParam(value="withApply", defaultValue= "false")  Boolean withApply
            , @RequestParam(required=false, defaultValue="true")  Boolean useTransmit
            , @RequestParam(required=false, defaultValue="false")  Boolean ignoreAuth) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = null;
            // The context bean is fetched by name on every call. It gets init(id, userid) and then
            // the request before detail receives it.
            ResourceContext ctx = (ResourceContext) SpringContextHolder.getBean("resourceContext");
            ctx.init(id, userid);
            ctx.setRequest(request);
            String ctxPath = request.getContextPath();
            ResourcesMetaBean res = baseResourceService.detail(ctx, withApply, useTransmit, ignoreAuth, ctxPath, userid);
            String access = res.getAccess();
            // access holds JSON text. The null check covers the case where it parses to nothing,
            // and then the record is returned untouched.
            JSONObject jAccess = JSON.parseObject(access);
            // Blanks both credentials only when a "user" key is present, then re-serialises the
            // object. For example, {"user":"a","password":"b","url":"u"} becomes
            // {"user":"","password":"","url":"u"}.
            if (jAccess != null && jAccess.containsKey("user")) {
                jAccess.put("user", "");
                jAccess.put("password", "");
                res.setAccess(jAccess.toJSONString());
            }
            response.setData(res);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/resDetail.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse resDetail(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the raw TbresResources record, and its access JSON is masked the same way as
            // in detail.
            TbresResources res = baseResourceService.resDetail(id);
            String access = res.getAccess();
            JSONObject jAccess = JSON.parseObject(access);
            if (jAccess != null && jAccess.containsKey("user")) {
                jAccess.put("user", "");
                jAccess.put("password", "");
                res.setAccess(jAccess.toJSONString());
            }
            response.setData(res);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }



    }

    @RequestMapping(value = "/register.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse register(HttpServletRequest request, String json, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = null;
            // Passes null in the second argument, where multRegister passes
            // TbresResources.UN_PUBLISHED. The stored record is returned as data.
            TbresResources res = baseResourceService.register(json, null, nodeId, userid);
            response.setData(res);
            response.setMessage("注册成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/register/mult.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse multRegister(HttpServletRequest request, String json, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = null;
            // The service builds the result text, and it becomes the response message as it is.
            String mString = baseResourceService.multRegister(json, TbresResources.UN_PUBLISHED, nodeId, userid);
            response.setMessage(mString);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/unregister.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse unregister(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = null;
            ids.split(",");
            ResourceContext ctx=(ResourceContext) SpringContextHolder.getBean("resourceContext");//获取资源占位符实例
            // batchInit receives the whole comma-separated ids string, so ctx carries every
            // resource to remove in one unregister call.
            ctx.batchInit(ids, userid);
            ctx.setRequest(request);
            baseResourceService.unregister(ctx);

            response.setMessage("删除成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/puton.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse puton(HttpServletRequest request, String nodeId, String resIds) {

        try {
            // StringUtils.isEmpty is true for null or "". Either missing parameter stops the call
            // before the service runs.
            if (StringUtils.isEmpty(nodeId)
                    || StringUtils.isEmpty(resIds)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            Long userid = null;
            // A positive count adds the note that resources already on the node were filtered out.
            // With 0 the message is only the base success text.
            int count = baseResourceService.puton(nodeId, resIds, userid);
            String msg = "";
            if (count > 0) {
                msg = "已过滤掉该节点上已有资源";
            }
            return BaseResponse.buildSuccessResponse("上架成功！" + msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/putoff.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse putoff(HttpServletRequest request, String nodeId, String resIds) {

        try {
            if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resIds)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            Long userid = null;
            // Unlike puton, the service also gets the request object here.
            baseResourceService.putoff(request, nodeId, resIds, userid);
            return BaseResponse.buildSuccessResponse("下架成功！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/updateTime.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateTime(HttpServletRequest request) {

        try {
            // Takes no parameters; the service decides what is updated, and success returns a
            // fixed message.
            baseResourceService.updateTime();
            return BaseResponse.buildSuccessResponse("更新完成");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/resourcesExport.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse rsExport(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns a name that the client then polls with through rsFileSuccess.do.
            String rsFileName = baseResourceService.getResourcesFileName();
            response.setData(rsFileName);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    @RequestMapping(value = "/rsFileSuccess.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse rsFileSuccess(HttpServletRequest request, String uuid) {
        BaseObjectResponse response = new BaseObjectResponse();
        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
        // The uuid comes straight from the client, and the candidate path is tmpdir plus uuid plus
        // ".zip".
        String rsFilePath = prefixPathName + uuid + ".zip";
        File rsZipFile = new File(rsFilePath);
        // The containment check runs before exists(). For example, uuid "../x" resolves outside
        // tmpdir and only ever gets the "still writing" answer. Only a zip that exists inside
        // tmpdir puts its uuid into the session for downloadRsFile.
        if (isInsideFolder(new File(System.getProperty("java.io.tmpdir")), rsZipFile) && rsZipFile.exists()) {
            response.setData("已完成");
            request.getSession().setAttribute("downloadRsFileFlag", uuid);
        } else {
            response.setData("正在写入");
        }
        return response;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Path.startsWith
     * matches whole name elements, so /tmp2/a is not inside /tmp. If canonicalising fails, the
     * file counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    @RequestMapping(value = "/downloadRsFile.do", method = {RequestMethod.POST, RequestMethod.GET})
    public void downloadRsFile(HttpServletRequest request, HttpServletResponse response) {
        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
        // Reads the uuid stored by rsFileSuccess. If it is absent, concatenation gives "null.zip",
        // the open fails, and the 404 branch below runs.
        String downloadFlag = (String) request.getSession().getAttribute("downloadRsFileFlag");
        String rsFilePath = prefixPathName + downloadFlag + ".zip";
        File rsFile = new File(rsFilePath);

        try {
            // The header has to be set before streaming starts, because once the output is
            // committed headers can no longer change. The file name is URL-encoded as UTF-8.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(rsFile.getName(), "UTF-8"));
            // try-with-resources closes the file even if copying to the client fails partway.
            try (FileInputStream in = new FileInputStream(rsFile)) {
                IOUtils.copy(in, response.getOutputStream());
            }
            response.flushBuffer();
        } catch (Exception e) {
            // Any failure, including a missing file, becomes a 404 whose body is the exception
            // message as plain UTF-8 bytes.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentType("application/json; charset=UTF-8");
            try {
                response.getOutputStream().write(e.getMessage().getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @RequestMapping(value = "/decompressionRsFile.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse decompressionRsFile(HttpServletRequest request, @RequestParam("file") MultipartFile rsFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service extracts the upload and returns the folder path. The path is kept in the
            // session because recoverRsData reads it from there in a later request.
            String folder = baseResourceService.decompressionRsFile(rsFile);
            request.getSession().setAttribute("rsFolder", folder);
            response.setMessage("解压文件成功");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/recoverRsData.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse recoverRsData(HttpServletRequest request) {
        BaseResponse response = new BaseResponse();
        String rsFolder = (String) request.getSession().getAttribute("rsFolder");
        // Requires an earlier decompressionRsFile call in the same session.
        if (StringUtils.isEmpty(rsFolder)) {
            return BaseResponse.buildFailuaResponse("请先上传并解压文件");
        }
        File rsFile = null;
        File otherFile = null;
        try {
            // rs.txt is restored before rs.json. If rsRecover throws, otherRecover never runs and
            // the exception message becomes the response message.
            rsFile = new File(rsFolder + "/rs.txt");
            otherFile = new File(rsFolder + "/rs.json");
            baseResourceService.rsRecover(rsFile);
            baseResourceService.otherRecover(otherFile);
            response.setMessage("恢复数据成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            response.setMessage(e.getMessage());
            return response;
        } finally {
            if (rsFile != null) {
                rsFile.delete();
            }
            if (otherFile != null) {
                otherFile.delete();
            }
        }
        return response;
    }

    @RequestMapping(value = "/recoverRsDataSuccess.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse recoverRsDataSuccess(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // recoverFlag is static and shared by all sessions. The first poll that sees 1 resets
            // it to 0, so only that poll reports completion.
            if (BaseResourceServiceImpl.recoverFlag == 1) {
                response.setData("已完成");
                BaseResourceServiceImpl.recoverFlag = 0;
            } else {
                response.setData("正在写入");
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return response;
    }

    @RequestMapping(value = "/resExportLog.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse resExportLog(HttpServletRequest request, int pageIndex, int rows) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Exceptions here are only logged, so a failed query still returns a normal response
            // with no data set.
            Map<String, Object> map = baseResourceService.getResExportLog(pageIndex, rows);
            response.setData(map);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return response;
    }

    @RequestMapping(value = "/getFieldInformation.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getFieldInformation(HttpServletRequest request, String id, Integer source) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service works out the field list from the resource id and source, and it is
            // returned as data without changes.
            List<BaseFieldBean> data = baseResourceService.getFieldInformation(id, source);
            response.setData(data);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 服务预览
     */
    @RequestMapping(value = "/previewService.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse previewService(HttpServletRequest request, String id, Integer source) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service returns a visit count, which is sent back as data next to the success
            // message.
            Integer visitNum = baseResourceService.previewService(id, source);
            response.setMessage("预览成功");
            response.setData(visitNum);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

}
