/*
 * A Spring MVC controller for resource classification directories and the extra metadata defined
 * on each one. The handlers cover saving, deleting, paged or unpaged listing and tree queries.
 * Each handler checks its required request parameters, passes the work to the injected
 * IResourcesClassifyService, and wraps the result in a BaseResponse subtype; any exception is
 * logged and returned as a failure response built from it. The metadata export and example
 * handlers do not return a body. They write an XML attachment straight to the servlet output
 * stream. The handlers share no state besides the service and the logger.
 */
package com.garralin.atlas.map.rescenter.resmain.action;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BasePagerResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.atlas.map.rescenter.resmain.service.IResourcesClassifyService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/resources/classify")
public class ResourcesClassifyAction {

    private final Logger logger = LoggerFactory.getLogger(ResourcesClassifyAction.class);

    /**
     * Injected by field; every handler uses this service, so the controller cannot work if it is
     * missing.
     */
    @Autowired
    IResourcesClassifyService classifyService;

    //region 基本管理

    /**
     * 保存资源分类目录
     *
     * @param request
     * @param classify
     * @return
     */
    @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse save(HttpServletRequest request, TbresResourcesClassify classify) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Spring binds the form fields into a new TbresResourcesClassify, so this check is a
            // guard, and the service still receives the bound values as they are.
            if (classify == null) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            TbresResourcesClassify res = classifyService.save(request, classify, null);
            // The saved entity returned by the service, not the bound input, is sent back, so any
            // values the service fills in reach the client.
            response.setData(res);
            response.setMessage("操作成功！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 删除资源分类目录
     *
     * @param request
     * @param ids
     * @return
     */
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, String ids) {
        try {
            // An empty ids string is refused before parsing. Non-empty text must be a JSON array
            // such as ["a","b"]; anything else makes parseArray throw, and that is reported
            // through the catch below.
            if (StringUtils.isEmpty(ids)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            JSONArray idArray = JSON.parseArray(ids);
            // An empty array "[]" is rejected the same way as a missing parameter, so the service
            // is never asked to delete zero ids.
            if (idArray.isEmpty()) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            List<String> idsStr = idArray.toJavaList(String.class);
            String msg = classifyService.delete(request, idsStr, null);
            // The service's message is passed through as the success text.
            return BaseResponse.buildSuccessResponse(msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源分类目录列表（分页）
     *
     * @param request
     * @param page
     * @param rows
     * @param pType
     * @return
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse list(HttpServletRequest request, Integer page, Integer rows, Integer pType) {
        try {
            // Paging happens only when both page and rows are present. In that case the service
            // result is treated as a Spring Data Page and split into its current content and total
            // count for BasePagerResponse.
            if (page != null && rows != null) {
                Page<TbresResourcesClassify> pages = (Page<TbresResourcesClassify>) classifyService.list(page, rows, pType);
                BasePagerResponse response = new BasePagerResponse();
                response.setResults(pages.getContent());
                response.setTotalCount(pages.getTotalElements());
                return response;
            } else {
                // If page or rows is missing, the service result is returned as it is, cast to
                // BaseResponse. A result of any other type throws ClassCastException, which the
                // catch turns into a failure response.
                return (BaseResponse) classifyService.list(page, rows, pType);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源分类目录树型结构查询
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/tree.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse tree(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            response.setData(classifyService.tree());
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    //endregion

    //region 元数据

    /**
     * 资源-附加元数据定义保存
     *
     * @param request
     * @param meta
     * @return
     */
    @RequestMapping(value = "/meta/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveMeta(HttpServletRequest request, String meta, String classifyId) {
        try {
            // Both the metadata text and the classification id are required; an empty value in
            // either gives the same failure message.
            if (StringUtils.isEmpty(meta) || StringUtils.isEmpty(classifyId)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            classifyService.saveMeta(request, meta, classifyId, null);
            return BaseResponse.buildSuccessResponse("操作成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源-附加元数据定义XML上传
     *
     * @param request
     * @param xml
     * @return
     */
    @RequestMapping(value = "/meta/xml.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveMetaXML(HttpServletRequest request, String xml, String classifyId) {
        try {
            // Same rule as saveMeta: both the uploaded XML text and the target classification id
            // must be non-empty.
            if (StringUtils.isEmpty(xml) || StringUtils.isEmpty(classifyId)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            classifyService.uploadMeta(request, xml, classifyId, null);
            return BaseResponse.buildSuccessResponse("操作成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源-附加元数据XML导出
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/meta/export.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "multipart/form-data;charset=UTF-8")
    @ResponseBody
    public void exportMeta(HttpServletRequest request, HttpServletResponse response, String id) {
        try {
            // The id is not checked. If no classification is found, or its metadata is not a JSON
            // array, the exception is logged, and the client receives an error status if the
            // response has not yet been committed.
            TbresResourcesClassify classify = classifyService.getClassifyById(id);
            List<ResExtraMetaBean> metas = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);

            // NoNameCoder writes field names unchanged instead of escaping underscores the way the
            // default XStream coder does. The alias for ResExtraMetaBean writes each entry as a
            // meta element rather than under its full class name.
            XStream xStream = new XStream(new Xpp3Driver(new NoNameCoder()));
            xStream.alias("metas", List.class);
            xStream.alias("meta", ResExtraMetaBean.class);

            String xml = xStream.toXML(metas);
            // The download name joins the classification's name and type; for example, name
            // "roads" and type 2 give "roads-2.xml".
            String fileName = classify.getName() + "-" + classify.getType() + ".xml";
            // The name is encoded to bytes with the platform default charset, and those bytes are
            // read back as ISO-8859-1 so that header characters stay within one byte each.
            response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(fileName.getBytes(), StandardCharsets.ISO_8859_1) + "\"");
            OutputStream outStrem = response.getOutputStream();
            outStrem.write(xml.getBytes(StandardCharsets.UTF_8));
            outStrem.flush();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // sendError throws IllegalStateException once the response is committed, so an error
            // status is sent only if no output has gone out yet.
            if (!response.isCommitted()) {
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "导出失败");
                } catch (IOException ioe) {
                    logger.error(ioe.getMessage(), ioe);
                }
            }
        }
    }

    /**
     * 资源-附加元数据XML示例
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/meta/xml/eg.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "multipart/form-data;charset=UTF-8")
    @ResponseBody
    public void getMetaXMLEg(HttpServletRequest request, HttpServletResponse response) {
        try {
            // The example XML text comes entirely from the service, and the download name is
            // fixed.
            String xml = classifyService.getMetaXMLEg();
            String fileName = "meta-eg.xml";
            response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
            OutputStream outStrem = response.getOutputStream();
            outStrem.write(xml.getBytes(StandardCharsets.UTF_8));
            outStrem.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 资源-附加元数据定义列表查询
     *
     * @param request
     * @param classifyId
     * @return
     */
    @RequestMapping(value = "/meta/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse metaList(HttpServletRequest request, String classifyId, Integer type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // At least one filter is required. A classification id alone, a type alone, or both
            // are accepted, and both values go to the service.
            if (StringUtils.isEmpty(classifyId) && type == null) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            response.setData(classifyService.metaList(classifyId, type));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    //endregion
}
