/*
 * Exposes REST endpoints that forward each request, unchanged, to the injected GtdcyRest client.
 * Every handler has the same shape: call one GtdcyRest method, then check the returned OpRes. When
 * isOpRes() is true, the handler wraps getData() with ObjectResponse.ok. Otherwise it returns
 * BaseResponse.error with getErrorDesc(). No state is held between calls apart from the injected
 * client, so the handlers can be called in any order.
 */
package com.garralin.atlas.gtdcy.controller;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.constant.Constant;
import com.garralin.atlas.gtdcy.data.AddQueryInfo;
import com.garralin.atlas.gtdcy.data.AddResultInfo;
import com.garralin.atlas.ocr.api.response.BaseResponse;
import com.garralin.atlas.ocr.api.response.ObjectResponse;
import com.garralin.atlas.gtdcy.data.response.OpRes;
import com.garralin.atlas.gtdcy.rest.GtdcyRest;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The mapping concatenates "/api" + '/' + "gtdcy" + '/' + "v1". Because the left operand is a
 * String, the chars join as text, giving the prefix /api/gtdcy/v1, so the first handler answers at
 * /api/gtdcy/v1/getToken.
 */
@Api(tags = "国土调查云远程接口服务")
@RestController
@RequestMapping(Constant.API_ROOT + '/' + "gtdcy" + '/' + Constant.API_VERSION)
public class GtdcyController {

    private static final Logger log = LoggerFactory.getLogger(GtdcyController.class);

    @Resource
    private GtdcyRest gtdcyRest;

    @ApiOperation(value = "获取接口调用凭据")
    @GetMapping("/getToken")
    public ResponseEntity<BaseResponse> getToken() {
        OpRes<JSONObject> res = gtdcyRest.getToken();
        // isOpRes() alone picks the branch. On failure only the error description reaches the
        // caller, and any data inside res is dropped.
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    /**
     * The knife4j order value positions this operation in the generated docs. getToken and the
     * later record endpoints carry no order.
     */
    @ApiOperationSupport(order = 1)
    @ApiOperation(value = "应用程序授权云查询项列表")
    @GetMapping("/getQueryItems")
    public ResponseEntity<BaseResponse> getQueryItems() {
        OpRes<JSONObject> res = gtdcyRest.getQueryItems();
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperationSupport(order = 2)
    @ApiOperation(value = "提交云查询请求")
    @PostMapping("/add")
    public ResponseEntity<BaseResponse> add(@RequestBody AddQueryInfo data) {
        OpRes<JSONObject> res = gtdcyRest.add(data);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperationSupport(order = 3)
    @ApiOperation(value = "重新查询")
    @ApiImplicitParam(name = "id", value = "id", paramType = "query", dataType = "String", required = true)
    @GetMapping("/requestAgain")
    public ResponseEntity<BaseResponse> requestAgain(@RequestParam("id") String id) {
        OpRes<JSONObject> res = gtdcyRest.requestAgain(id);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperationSupport(order = 4)
    @ApiOperation(value = "获取云查询记录")
    @ApiImplicitParam(name = "id", value = "id", paramType = "query", dataType = "String", required = true)
    @GetMapping("/getRecordById")
    public ResponseEntity<BaseResponse> getRecordById(@RequestParam("id") String id) {
        OpRes<JSONObject> res = gtdcyRest.getRecordById(id);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取云查询记录")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "requestId", value = "requestId", paramType = "query", dataType = "String", required = true),
            @ApiImplicitParam(name = "analyzeType", value = "0-云查询,1-云分析", paramType = "query", dataType = "String"),
    })
    @GetMapping("/getRecordByRequestId")
    public ResponseEntity<BaseResponse> getRecordByRequestId(@RequestParam("requestId") String requestId, @RequestParam(value = "analyzeType", required = false) String analyzeType) {
        OpRes<JSONObject> res = gtdcyRest.getRecordByRequestId(requestId, analyzeType);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取云查询记录")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "requestId", value = "requestId", paramType = "query", dataType = "String", required = true),
            @ApiImplicitParam(name = "analyzeType", value = "0-云查询,1-云分析", paramType = "query", dataType = "String"),
    })
    @GetMapping("/getRecordStateByRequestId")
    public ResponseEntity<BaseResponse> getRecordStateByRequestId(@RequestParam("requestId") String requestId, @RequestParam(value = "analyzeType", required = false) String analyzeType) {
        OpRes<JSONObject> res = gtdcyRest.getRecordStateByRequestId(requestId, analyzeType);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取云查询记录")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "requestIds", value = "逗号分隔", paramType = "query", dataType = "String", required = true),
            @ApiImplicitParam(name = "analyzeType", value = "0-云查询,1-云分析", paramType = "query", dataType = "String"),
    })
    @GetMapping("/getRecordStateByRequestIds")
    public ResponseEntity<BaseResponse> getRecordStateByRequestIds(@RequestParam("requestIds") String requestIds, @RequestParam(value = "analyzeType", required = false) String analyzeType) {
        OpRes<JSONObject> res = gtdcyRest.getRecordStateByRequestIds(requestIds, analyzeType);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取云查询记录")
    @ApiImplicitParam(name = "ids", value = "逗号分隔", paramType = "query", dataType = "String", required = true)
    @GetMapping("/getRecordStateBytIds")
    public ResponseEntity<BaseResponse> getRecordStateBytIds(@RequestParam("ids") String ids) {
        OpRes<JSONObject> res = gtdcyRest.getRecordStateBytIds(ids);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取db解析结果")
    @ApiImplicitParam(name = "id", value = "id", paramType = "query", dataType = "String", required = true)
    @GetMapping("/getDetailRecordById")
    public ResponseEntity<BaseResponse> getDetailRecordById(@RequestParam("id") String id) {
        OpRes<JSONObject> res = gtdcyRest.getDetailRecordById(id);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取db解析结果")
    @ApiImplicitParam(name = "requestId", value = "requestId", paramType = "query", dataType = "String", required = true)
    @GetMapping("/getResultJSON")
    public ResponseEntity<BaseResponse> getResultJSON(@RequestParam("requestId") String requestId) {
        OpRes<JSONObject> res = gtdcyRest.getResultJSON(requestId);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取web端默认展示页面")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "requestId", value = "requestId", paramType = "query", dataType = "String", required = true),
            @ApiImplicitParam(name = "type", value = "0-云查询,1-云分析", paramType = "query", dataType = "String"),
    })
    @GetMapping("/getShowHtml")
    public ResponseEntity<BaseResponse> getShowHtml(@RequestParam("requestId") String requestId, @RequestParam(value = "type", required = false) String type) {
        OpRes<JSONObject> res = gtdcyRest.getShowHtml(requestId, type);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "获取web端默认展示页面")
    @PostMapping("/addResult")
    public ResponseEntity<BaseResponse> addResult(@RequestBody AddResultInfo data) {
        OpRes<JSONObject> res = gtdcyRest.addResult(data);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }
}
