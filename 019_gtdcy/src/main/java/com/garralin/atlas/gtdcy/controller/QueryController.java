/*
 * Exposes endpoints under /api/query/v1 that call GtdcyService instead of the remote client. They
 * convert the returned OpRes exactly as GtdcyController does: data on success, the error
 * description otherwise. Submission and result retrieval are separate calls, linked by the
 * requestId that result takes.
 */
package com.garralin.atlas.gtdcy.controller;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.constant.Constant;
import com.garralin.atlas.gtdcy.data.AddQueryInfo;
import com.garralin.atlas.gtdcy.data.BatchQuery;
import com.garralin.atlas.ocr.api.response.BaseResponse;
import com.garralin.atlas.ocr.api.response.ObjectResponse;
import com.garralin.atlas.gtdcy.data.response.OpRes;
import com.garralin.atlas.gtdcy.service.GtdcyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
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

@Api(tags = "国土调查云接口服务")
@RestController
@RequestMapping(Constant.API_ROOT + '/' + "query" + '/' + Constant.API_VERSION)
public class QueryController {

    private static final Logger log = LoggerFactory.getLogger(QueryController.class);

    /**
     * Every endpoint in this controller goes through this injected service.
     */
    @Resource
    private GtdcyService gtdcyService;

    @ApiOperation(value = "云查询", notes = "单次提交单次查询，直接获取结果")
    @PostMapping("/add")
    public ResponseEntity<BaseResponse> cloudQuery(@RequestBody AddQueryInfo data) {
        OpRes<JSONObject> res = gtdcyService.cloudQuery(data);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "云查询多项", notes = "同一个图斑提交多种查询项封装在analyzetypeTag，不返回组件结果")
    @PostMapping("/batch")
    public ResponseEntity<BaseResponse> batch(@RequestBody BatchQuery data) {
        OpRes<JSONObject> res = gtdcyService.batchQuery(data);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }

    @ApiOperation(value = "云查询结果", notes = "同一个图斑提交多种查询项")
    @ApiImplicitParam(name = "requestId", value = "requestId", paramType = "query", dataType = "String", required = true)
    @GetMapping("/result")
    public ResponseEntity<BaseResponse> result(@RequestParam("requestId") String requestId) {
        OpRes<JSONObject> res = gtdcyService.queryResult(requestId);
        if (res.isOpRes()) {
            return ObjectResponse.ok(res.getData());
        } else {
            return BaseResponse.error(res.getErrorDesc());
        }
    }
}
