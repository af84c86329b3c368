/*
 * Exposes read-only endpoints under /data/query: administrative-region trees, region names and
 * child regions, plus a generic data-detail lookup. Each endpoint delegates to IQueryService. Each
 * handler wraps the service result in a BaseObjectResponse, and any exception is logged and turned
 * into a failure response instead of propagating.
 */
package com.garralin.atlas.map.rescenter.data.action;

import com.garralin.atlas.map.base.action.BaseAction;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.base.response.PostAndGetMapping;
import com.garralin.atlas.map.rescenter.data.service.IQueryService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/data/query")
public class QueryAction extends BaseAction {

    /**
     * Shared by every handler's catch block.
     */
    private final Logger logger = LoggerFactory.getLogger(QueryAction.class);

    @Autowired
    private IQueryService queryService;

    /** * 按层级数查询行政区划树
     * @param levels 层级数，需大于0 */
    @PostAndGetMapping("/region/tree.do")
    public BaseResponse getRegionData(HttpServletRequest request, Integer levels) {
        try {
            // Validation runs before the service call, so a null, zero or negative levels value
            // never reaches queryService. For example, levels=2 passes.
            if (levels == null || levels < 1) {
                return BaseResponse.buildFailuaResponse("levels不能为空，且大于0");
            }
            BaseObjectResponse response = new BaseObjectResponse();
            List<Map<String, Object>> result = queryService.getRegionData(levels);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            this.logger.error("查询数据列表出错", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /** * code获取行政区划名称
     * @param code 行政区划code
     * @return 行政区划名称，code为空时返回空串 */
    @PostAndGetMapping("/region/name.do")
    public BaseResponse getRegionName(HttpServletRequest request, String code) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // commons-lang isEmpty is true only for null or "", so a blank " " code still goes to
            // the service. Empty input yields a successful response with data "".
            if (StringUtils.isEmpty(code)) {
                response.setData("");
            } else {
                String result = queryService.getRegionName(code);
                response.setData(result);
            }
            return response;
        } catch (Exception ex) {
            this.logger.error("获取行政区划名出错", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /** * 根据code获取下一级的行政区划
     * @param code 行政区划code */
    @PostAndGetMapping("/region/children.do")
    public BaseResponse getRegionChildren(HttpServletRequest request, String code) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // An empty code again gives success with an empty string rather than an empty list, so
            // callers receive a different data type for that case.
            if (StringUtils.isEmpty(code)) {
                response.setData("");
            } else {
                List<Map<String, Object>> result = queryService.getRegionChildren(code);
                response.setData(result);
            }
            return response;
        } catch (Exception ex) {
            this.logger.error("获取行政区划名出错", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * Unlike the region endpoints, this one uses a plain RequestMapping that produces UTF-8 JSON.
     * Spring binds the DataDetailQueryBean from request parameters, and id is passed on unchecked.
     */
    @RequestMapping(value = "/getData.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse getData(HttpServletRequest request,
                                String id,
                                DataDetailQueryBean filter) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service's map becomes the response data. On any exception, the message and stack
            // trace are logged and a failure response is returned instead.
            Map<String, Object> result = this.queryService.getData(id, filter);
            response.setData(result);
            BaseResponse.buildSuccessResponse();
        } catch (Exception ex) {
            this.logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }


}
