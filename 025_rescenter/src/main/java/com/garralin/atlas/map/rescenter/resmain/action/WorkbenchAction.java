/*
 * Exposes HTTP endpoints under /workbench for a resource workbench: listing and editing custom
 * services, managing resource tags, managing map styles, and controlling tile-cutting tasks.
 * Almost every handler follows one pattern: call one IWorkbenchService method, put its result or a
 * success message into a response object, and turn any exception into a failure response instead
 * of letting it escape. The cutting endpoints are linked: cutService returns a task id, which the
 * pause, stop, start and retry endpoints then take as their taskId. exportStyle is the exception
 * to the pattern: it fetches style JSON from a remote service and writes it straight to the
 * servlet response as a file download.
 */
package com.garralin.atlas.map.rescenter.resmain.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.base.utils.RestRequestUtils;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.resmain.bean.WorkbenchQueryBean;
import com.garralin.atlas.map.rescenter.resmain.dto.TbresTags;
import com.garralin.atlas.map.rescenter.resmain.outside.ExternalInterface;
import com.garralin.atlas.map.rescenter.resmain.service.IWorkbenchService;

import io.swagger.annotations.ApiOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/workbench")
public class WorkbenchAction {
    /**
     * Only getList, labelList and editServiceMessage log failures here. The other handlers return
     * the error message without logging it, and exportStyle prints its stack trace instead.
     */
    private static final Logger logger = LoggerFactory.getLogger(WorkbenchAction.class);

    /**
     * Injected by Spring. Every handler delegates to it, so it is null and every call fails if the
     * controller is created outside the container.
     */
    @Autowired
    IWorkbenchService workbenchService;

    /**
     *
     * @param queryBean params
     * @return BaseResponse
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getList(HttpServletRequest request, WorkbenchQueryBean queryBean) {
        // BaseObjectResponse is used because a data payload is attached; on success the Page from
        // the service becomes the data.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The id taken from the request is passed to list together with the query bean, so the
            // lookup happens inside the try and any exception it throws also becomes a failure
            // response.
            Long userid = AuthUtils.getUserId(request);
            Page<TbCustomService> page = workbenchService.list(queryBean, userid);
            response.setData(page);
        } catch (Exception e) {
            //捕捉所有异常
            logger.error(e.getMessage(), e);
            // Catches everything, including failures from AuthUtils, logs them with their stack
            // trace, and builds the failure from the exception itself rather than from a prefixed
            // message.
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }
    /**
     * 标签设置
     *
     * @param id     服务id
     * @param source 来源
     * @return BaseResponse
     */
    @RequestMapping(value = "/labelList.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse labelList(HttpServletRequest request, String id, Integer source) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The returned id is discarded. Here the call matters only because an exception it
            // throws stops the handler before the service is reached.
            AuthUtils.getUserId(request);
            workbenchService.labelList(id, source);
        } catch (Exception e) {
            //捕捉所有异常
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 修改服务信息
     *
     * @param id
     * @param serviceName
     * @param name
     * @return
     */
    @RequestMapping(value = "/editServiceMessage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse editServiceMessage(HttpServletRequest request, String id, String serviceName, String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The caller's user id is the fourth argument to editServiceMessage, after the service
            // id and the two names.
            Long userid = AuthUtils.getUserId(request);
            workbenchService.editServiceMessage(id, serviceName, name, userid);
            response.setMessage("修改成功");
        } catch (Exception e) {
            //捕捉所有异常
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 获取资源标签
     * @param resId
     * @return
     */
    @ApiOperation(value = "获取资源标签", notes = "获取资源标签")
    @RequestMapping(value = "/getTagList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getTagList(HttpServletRequest request, String resId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike the three handlers above, this handler and every one after it do no user
            // lookup from the request; resId goes to the service as received.
            List<TbresTags> tagList = workbenchService.getTagList(resId);
            response.setData(tagList);
        } catch (Exception e) {
            // The failure text is a fixed prefix plus e.getMessage(); if the exception has no
            // message, string concatenation makes the text end in "null".
            return BaseResponse.buildFailuaResponse("获取资源标签失败：" + e.getMessage());
        }
        return response;
    }

    /**
     *  新增资源标签
     * @param request
     * @param tbresTags
     * @return
     */
    @ApiOperation(value = "新增资源标签", notes = "新增资源标签")
    @RequestMapping(value = "/addResTag", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addResTag(HttpServletRequest request, TbresTags tbresTags) {
        // A plain BaseResponse carries no data, so on success the caller gets only the default
        // response fields.
        BaseResponse response = new BaseResponse();
        try {
            workbenchService.addResTag(tbresTags);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("新增资源标签失败：" + e.getMessage());
        }
        return response;
    }

    /**
     *  修改资源标签
     * @param request
     * @param id
     * @param name
     * @return
     */
    @ApiOperation(value = "修改资源标签", notes = "修改资源标签")
    @RequestMapping(value = "/modifyResTag", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse modifyResTag(HttpServletRequest request, String id,String name) {
        BaseResponse response = new BaseResponse();
        try {
            // Both values go to the service unchanged; empty or null values are left for the
            // service to handle.
            workbenchService.modifyResTag(id,name);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("修改资源标签失败：" + e.getMessage());
        }
        return response;
    }

    /**
     *  删除资源标签
     * @param request
     * @param ids
     * @param resId
     * @return
     */
    @ApiOperation(value = "删除资源标签", notes = "删除资源标签；可批量；可通过资源id将所属标签全部删除")
    @RequestMapping(value = "/removeResTagsByIdsOrResId", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse removeResTagsByIdsOrResId(HttpServletRequest request, String ids, String resId) {
        BaseResponse response = new BaseResponse();
        try {
            // Both parameters are forwarded together. The choice between deleting the listed tag
            // ids and deleting every tag of resId, as the API notes describe, is made inside the
            // service.
            workbenchService.removeResTagsByIdsOrResId(ids, resId);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("删除资源标签失败：" + e.getMessage());
        }
        return response;
    }


    /**
     * Downloads a style as a JSON file. It GETs the style from the configured remote prefix,
     * writes the text to a uniquely named temp file, then streams that file to the client with an
     * attachment header. It returns void, so on failure it writes a JSON error body itself, and
     * only if nothing has been sent yet.
     */
    @ApiOperation(value = "导出样式json文件", notes = "导出样式json文件")
    @RequestMapping(value = "/exportStyle", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void exportStyle(HttpServletRequest request, HttpServletResponse response, String belongService, String styleId) throws IOException {
        // Declared outside the try so the outer finally can close the stream and delete the temp
        // file on every path, including failures.
        InputStream input = null;
        File tempFile = null;
        try {
            // The target is the configured base URL joined with the export path constant;
            // belongService and styleId are sent as query parameters.
            String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.exportStyle;
            Map<String, String> params = new HashMap<String, String>();
            params.put("belongService", belongService);
            params.put("styleId", styleId);
            // The remote response body is kept as a raw string and written out unparsed, so
            // whatever the remote service returns becomes the downloaded content.
            String get = RestRequestUtils.sendGet(uri, params);
            String tempDir = System.getProperty("java.io.tmpdir");
            File baseDir = new File(tempDir).getCanonicalFile();
            File file = new File(tempDir + File.separator + belongService + "_" + styleId + ".json");
            File parentDir = file.getCanonicalFile().getParentFile();
            // For belongService "roads" and styleId "7" the name is roads_7.json and its canonical
            // parent equals the temp directory, so the export goes ahead. A value like "../x" or
            // one containing a separator resolves elsewhere and is rejected, which ends in the 500
            // branch.
            if (parentDir == null || !parentDir.equals(baseDir)) {
                throw new IllegalArgumentException("样式文件路径无效");
            }
            // The content goes to a separate file with a name that is unique in the temp
            // directory, so concurrent exports of the same style do not overwrite each other.
            tempFile = File.createTempFile("style_", ".json");
            java.io.OutputStreamWriter out = null;
            java.io.BufferedWriter bw = null;

            try {
                // The encoding is set explicitly so the bytes do not depend on the platform
                // default charset.
                out = new java.io.OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");
                bw = new java.io.BufferedWriter(out);
                bw.write(get);
                bw.flush();
            } catch (java.io.IOException e) {
                // Rethrown so the outer catch handles it and turns the write failure into the 500
                // JSON response.
                throw e;
            } finally {
                // The finally block closes the writers even when write or flush throws. flush has
                // already pushed all buffered text to the file before either close.
                if (out != null) {
                    out.close();
                }
                if (bw != null) {
                    bw.close();
                }
            }


            input = new FileInputStream(tempFile);
            // The header must be set before the body is copied. The name is URL-encoded as UTF-8,
            // so roads_7.json is sent unchanged, while a space would become "+".
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
            // Copies the temp file's bytes to the servlet output stream in chunks, so the whole
            // file is not held in memory again.
            IOUtils.copy(input, response.getOutputStream());
            // Flushing commits the response. After this point the catch block cannot replace the
            // download with an error body.
            response.flushBuffer();
            input.close();
            // The finally block deletes again; File.delete on a file that is already gone just
            // returns false.
            tempFile.delete();

        } catch (Exception e) {
            // The stack trace goes to standard error, not to the class logger.
            e.printStackTrace();
            // Once headers or body bytes have gone out, the status cannot change, so the error
            // body is written only while the response is uncommitted; otherwise the client just
            // gets a truncated download.
            if (!response.isCommitted()) {
                response.resetBuffer();
                response.setStatus(500);
                BaseResponse failed = BaseResponse.buildFailuaResponse(e);
                // The failure object is serialized with fastjson and written as UTF-8 bytes
                // directly, because this method does not return a value for @ResponseBody to
                // convert.
                response.getOutputStream().write(JSON.toJSONString(failed).getBytes("UTF-8"));
                response.flushBuffer();
            }
        } finally {
            // Runs on every path, so the input stream is closed even when copying fails halfway.
            if (input != null) {
                input.close();
            }
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * 获取服务切片信息
     *
     * @param request
     * @param id      serviceId
     * @return
     */
    @ApiOperation(value = "获取服务切片信息", notes = "获取服务切片信息")
    @RequestMapping(value = "/getServiceCutInfo", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getServiceCutInfo(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service returns the cutting info as a String, and it is passed through as the
            // data without being parsed.
            String data = workbenchService.getServiceCutInfo(id);
            response.setData(data);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("获取切片信息失败：" + e.getMessage());
        }
        return response;
    }


    /**
     * 服务切片
     *
     * @param request
     * @param id      serviceId
     * @return
     */
    @ApiOperation(value = "服务切片", notes = "服务切片")
    @RequestMapping(value = "/cutService", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cutService(HttpServletRequest request, String id, String config) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The returned task id is what pauseCutService, stopCutService, startCutService and
            // retryCutService expect as their taskId parameter.
            String taskId = workbenchService.cutService(id, config);
            response.setMessage("提交成功");
            response.setData(taskId);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("切片失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 服务暂停切片
     *
     * @param request
     * @param taskId  切片返回的Id
     * @return
     */
    @ApiOperation(value = "服务暂停切片", notes = "服务暂停切片")
    @RequestMapping(value = "/pauseCutService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse pauseCutService(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The Integer status from the service becomes the data; this and the other three
            // task-control endpoints accept POST only.
            Integer status = workbenchService.pauseCutService(taskId);
            response.setMessage("暂停成功");
            response.setData(status);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("暂停失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * Stops the cutting task named by taskId, a value returned earlier by cutService. It follows
     * the same pattern as pause, returning the service's status code as data.
     */
    @ApiOperation(value = "服务停止切片", notes = "服务停止切片")
    @RequestMapping(value = "/stopCutService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse stopCutService(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Integer status = workbenchService.stopCutService(taskId);
            response.setMessage("停止成功");
            response.setData(status);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("停止失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 服务继续切片
     *
     * @param request
     * @param taskId  切片返回的Id
     * @return
     */
    @ApiOperation(value = "服务继续切片", notes = "服务继续切片")
    @RequestMapping(value = "/startCutService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse startCutService(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Resumes a task; the status code returned by the service is passed through without
            // interpretation.
            Integer status = workbenchService.startCutService(taskId);
            response.setMessage("启动成功");
            response.setData(status);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("启动失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 服务重试切片
     *
     * @param request
     * @param taskId  切片返回的Id
     * @return
     */
    @ApiOperation(value = "服务重试切片", notes = "服务重试切片")
    @RequestMapping(value = "/retryCutService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse retryCutService(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Retries a task through the service; the success message is set only when the service
            // does not throw.
            Integer status = workbenchService.retryCutService(taskId);
            response.setMessage("重试启动成功");
            response.setData(status);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("重试启动失败：" + e.getMessage());
        }
        return response;
    }


    /**
     * Returns the cutting scheme for service id as a String from the service, passed through as
     * the data.
     */
    @ApiOperation(value = "切片方案", notes = "切片方案")
    @RequestMapping(value = "/getStyleFilter", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getStyleFilter(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String data = workbenchService.getStyleFilter(id);
            response.setData(data);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("获取切片方案失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 删除样式
     *
     * @param request
     * @param ids     样式Ids 可批量
     * @return
     */
    @ApiOperation(value = "删除样式", notes = "删除样式")
    @RequestMapping(value = "/removeStyle", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse removeStyle(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // ids may hold several style ids; splitting and validating them is left to the
            // service.
            workbenchService.removeStyle(ids);
            response.setMessage("删除成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("删除失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 获取样式列表
     *
     * @param request
     * @param serviceId 服务Id
     * @return
     */
    @ApiOperation(value = "获取样式列表", notes = "获取样式列表")
    @RequestMapping(value = "/getStyleList", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getStyleList(HttpServletRequest request, String serviceId, Integer pageIndex, Integer rows, String keyWord) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Paging and keyword values are passed as received. Absent Integer parameters arrive
            // as null, and the service decides what defaults to apply.
            JSONArray styleList = workbenchService.getStyleList(serviceId, pageIndex, rows, keyWord);
            response.setData(styleList);
            response.setMessage("获取成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("获取样式列表失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 图片缓存
     *
     * @param request
     * @param id
     * @param config
     * @return
     */
    @ApiOperation(value = "图片缓存", notes = "图片缓存")
    @RequestMapping(value = "/imageCache", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse imageCache(HttpServletRequest request, String id, String config) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Nothing is returned from the service here, so success is reported only through the
            // message.
            workbenchService.imageCache(id, config);
            response.setMessage("缓存成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("图片缓存失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * ID获取数据服务
     *
     * @param request
     * @param ids     服务ID
     * @return
     */
    @ApiOperation(value = "ID获取数据服务", notes = "ID获取数据服务")
    @RequestMapping(value = "/getDataServiceById", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getDataServiceById(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // ids may name several services, so the data is a list, possibly empty, in whatever
            // order the service returns.
            List<TbDataServiceEntity> data = workbenchService.getDataServiceById(ids);
            response.setData(data);
            response.setMessage("获取成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("获取数据服务失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * 设置默认样式
     *
     * @param request
     * @param id      serviceId
     * @param styleId 样式Id
     * @return
     */
    @ApiOperation(value = "设置默认样式", notes = "设置默认样式")
    @RequestMapping(value = "/setDefaultStyle", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setDefaultStyle(HttpServletRequest request, String id, String styleId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both ids go to the service unchanged; the success message follows only a normal
            // return.
            workbenchService.setDefaultStyle(id, styleId);
            response.setMessage("设置成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("设置默认样式失败：" + e.getMessage());
        }
        return response;
    }

    /**
     * ID获取资源
     *
     * @param request
     * @param id      serviceId
     * @return
     */
    @ApiOperation(value = "ID获取资源", notes = "ID获取资源")
    @RequestMapping(value = "/getResById", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getResById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service entity found for id is returned as the data; if the service returns
            // null, the data is simply null.
            TbCustomService service = workbenchService.getResById(id);
            response.setData(service);
            response.setMessage("获取成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse("获取资源失败：" + e.getMessage());
        }
        return response;
    }
}
