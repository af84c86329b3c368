/*
 * Serves the /zxfx/modelParam endpoints that save model parameters, read a model's parameter
 * groups, list the parameter types and reorder parameters. Each handler forwards its request to
 * TbZxfxModelParamService and wraps the outcome in DataResponse or BaseResponse. All of these
 * endpoints, lookups included, are mapped to POST. No state is kept besides the injected service.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelParam;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxModelParamService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 模型参数管理Controller
 */
@Api(tags = "在线分析-模型参数管理")
@RestController
@RequestMapping("/zxfx/modelParam")
public class TbZxfxModelParamController
{
    @Autowired
    private TbZxfxModelParamService tbZxfxModelParamService;

    @ApiOperation("1-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(TbZxfxModelParam tbZxfxModelParam){
        tbZxfxModelParamService.saveOrUpdateInfo(tbZxfxModelParam);
        return BaseResponse.success();
    }

    /**
     * The handler is declared to return BaseResponse but returns a DataResponse. This compiles
     * because DataResponse is a BaseResponse, and the client still receives the list of strings.
     * modelId is required.
     */
    @ApiOperation("2-查询参数分组")
    @RequestMapping(value = "/queryGroups", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse queryGroups(@RequestParam("modelId") String modelId){
        List<String> groups = tbZxfxModelParamService.queryGroups(modelId);
        return DataResponse.success(groups);
    }

    /**
     * The raw List passes whatever elements the service returns into the response without a
     * compile-time type check.
     */
    @ApiOperation("3-查询参数类型列表")
    @RequestMapping(value = "/queryTypes", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse queryParamTypes(){
        List types = tbZxfxModelParamService.queryParamTypes();
        return DataResponse.success(types);
    }

    /**
     * Only the parameter's id is sent, and the service resolves which sibling parameters shift
     * around it.
     */
    @ApiOperation("4-参数置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id){
        tbZxfxModelParamService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("5-参数置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id){
        tbZxfxModelParamService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-参数上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id){
        tbZxfxModelParamService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-参数下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id){
        tbZxfxModelParamService.moveToNext(id);
        return BaseResponse.success();
    }

    /**
     * order is a required primitive int, so a missing or non-numeric value fails binding before
     * the service call.
     */
    @ApiOperation("8-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order){
        tbZxfxModelParamService.sort(id, order);
        return BaseResponse.success();
    }
}
