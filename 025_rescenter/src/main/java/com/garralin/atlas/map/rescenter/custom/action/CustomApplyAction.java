/*
 * HTTP endpoints under /custom/apply for resource applications: submitting, listing, deleting,
 * batch deleting, approving and batch approving, each accepting GET or POST and returning JSON.
 * Every handler first resolves the caller with AuthUtils.getUserId and then delegates to
 * ICustomApplyService. Any exception from either step is turned into a failure response by
 * BaseResponse.buildFailuaResponse, so errors never leave the controller as exceptions. The
 * submit, list and delete endpoints pass the user id to the service, while the two approval
 * endpoints call getUserId without passing its result on.
 */
package com.garralin.atlas.map.rescenter.custom.action;

import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.custom.dto.VTbresResourcesApply;
import com.garralin.atlas.map.rescenter.custom.query.ApplyAuthQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomApplyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/apply")
public class CustomApplyAction {

    // 申请服务类
    final ICustomApplyService applyService;

    /**
     * Single constructor, so Spring injects the service through it.
     */
    public CustomApplyAction(ICustomApplyService applyService) {
        this.applyService = applyService;
    }

    /**
     * 资源申请
     *
     * @param request
     * @param json    jsonArray格式的申请人信息
     * @return
     */
    @RequestMapping(value = "/resApply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse resApply(HttpServletRequest request, String json) {
        try {
            Long userid = AuthUtils.getUserId(request);
            // The raw json string is handed over unparsed; the service reads the applicant array
            // from it and records the caller as applicant.
            applyService.resApply(json, userid);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            // The request still receives a response, built from the exception, instead of an error
            // status.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取申请授权列表
     *
     * @param request
     * @param queryBean
     * @return
     */
    @RequestMapping(value = "/applyAndAuthList.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse applyAndAuthList(HttpServletRequest request, ApplyAuthQueryBean queryBean) {
        // Created before the try block; on failure a separate failure response is returned in its
        // place.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            Page<VTbresResourcesApply> resourcesApplyPage = applyService.applyAndAuthList(queryBean, userid);
            // The whole Page, with its content and paging fields, becomes the data payload.
            response.setData(resourcesApplyPage);
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除申请授权
     *
     * @param request
     * @param id
     * @param adminDelete 是否为管理员删除
     * @return
     */
    @RequestMapping(value = "/deleteApply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteApply(HttpServletRequest request, String id, Boolean adminDelete) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // adminDelete is a wrapper type, so it is null when the parameter is missing; the
            // service decides how to treat that case.
            applyService.deleteApply(id, userid, adminDelete);
            response.setMessage("删除成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量删除申请授权
     *
     * @param request
     * @param ids
     * @return
     */
    @RequestMapping(value = "/batchDeleteApply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse batchDeleteApply(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = AuthUtils.getUserId(request);
            // ids arrives as one string, and splitting it into individual ids is left to the
            // service.
            applyService.batchDeleteApply(ids, userid);
            response.setMessage("删除成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 审批申请
     *
     * @param request
     * @param queryBean
     * @return
     */
    @RequestMapping(value = "/approveApply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse approveApply(HttpServletRequest request, ApplyAuthQueryBean queryBean) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id is looked up but not used; the approval details come entirely from the
            // query bean.
            AuthUtils.getUserId(request);
            applyService.approveApply(queryBean);
            response.setMessage("审批成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量审批申请
     *
     * @param ids
     * @param status 审批状态
     * @param msg  批注
     * @return
     */
    @RequestMapping(value = "/batchApproveApply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse batchApproveApply(HttpServletRequest request, String ids, Integer status, String msg) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            AuthUtils.getUserId(request);
            // status and msg are passed through unchecked, and either one is null when absent from
            // the request.
            applyService.batchApproveApply(ids, status, msg);
            response.setMessage("审批成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
