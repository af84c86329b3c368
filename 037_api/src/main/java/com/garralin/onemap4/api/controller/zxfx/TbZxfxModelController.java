/*
 * Serves the /zxfx/model endpoints for analysis models kept in groups. These cover listing and
 * detail reads, registration, sync, editing, deletion, ordering, and a search over the resources a
 * model can use. Each handler forwards its request values to TbZxfxModelService, then wraps the
 * result in DataResponse.success for reads or BaseResponse.success for writes. Errors reach the
 * client only as exceptions thrown by the service, and the controller keeps no state besides the
 * injected service.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModel;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 模型管理Controller
 */
@Api(tags = "在线分析-模型管理")
@RestController
@RequestMapping("/zxfx/model")
public class TbZxfxModelController
{
    @Autowired
    private TbZxfxModelService tbZxfxModelService;

    /**
     * groupId is required, so every list request is limited to one group's models.
     */
    @ApiOperation("1-查询模型列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZxfxModel>> selectAll(@RequestParam("groupId") String groupId)
    {
        List<TbZxfxModel> lshsList = tbZxfxModelService.queryList(groupId);
        return DataResponse.success(lshsList);
    }

    /**
     * Unlike the list, id is an unannotated optional parameter, so an omitted id reaches the
     * service as null. The Swagger label says the returned model includes its parameters.
     */
    @ApiOperation("2-查询模型详情（包括模型参数）")
    @RequestMapping(value = "/queryDetail", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZxfxModel> queryDetail(String id){
        return DataResponse.success(tbZxfxModelService.queryDetail(id));
    }

    /**
     * All three values are required request parameters. type is bound to Integer, so a non-numeric
     * value is rejected during binding before the service is called.
     */
    @ApiOperation("3-注册模型")
    @RequestMapping(value = "/registerModel", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse registerModel(@RequestParam("type") Integer type, @RequestParam("groupId") String groupId, @RequestParam("serviceId") String serviceId){
        tbZxfxModelService.registerModel(type, groupId, serviceId);
        return BaseResponse.success();
    }

    /**
     * Only the stored model's id is sent, and the service decides what is refreshed.
     */
    @ApiOperation("4-同步模型")
    @RequestMapping(value = "/syncModel", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse syncModel(@RequestParam("id") String id){
        tbZxfxModelService.syncModel(id);
        return BaseResponse.success();
    }

    /**
     * The model is read from a JSON body. The group, parameter and scheme controllers'
     * saveOrUpdate handlers bind form or query fields instead, so clients must send a different
     * request shape for each.
     */
    @ApiOperation("5-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(@RequestBody TbZxfxModel tbZxfxModel){
        tbZxfxModelService.saveOrUpdateInfo(tbZxfxModel);
        return BaseResponse.success();
    }

    @ApiOperation("6-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(@RequestParam("id") String id){
        tbZxfxModelService.deleteById(id);
        return BaseResponse.success();
    }

    /**
     * One string named id carries every id to delete and is passed to the service without being
     * split here.
     */
    @ApiOperation("7-批量删除")
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("id") String ids){
        tbZxfxModelService.deleteMulti(ids);
        return BaseResponse.success();
    }

    @ApiOperation("8-模型置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id){
        tbZxfxModelService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("9-模型置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id){
        tbZxfxModelService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("10-模型上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id){
        tbZxfxModelService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("11-模型下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id){
        tbZxfxModelService.moveToNext(id);
        return BaseResponse.success();
    }

    /**
     * order is a primitive int, so a missing value fails binding instead of defaulting to zero.
     */
    @ApiOperation("12-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order){
        tbZxfxModelService.sort(id, order);
        return BaseResponse.success();
    }

    @ApiOperation("13-模型资源查询")
    @RequestMapping(value = "/source/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse sourceList(@ApiParam("1.atlas 2.分析引擎")@RequestParam("type")Integer type, String name)
    {
        return DataResponse.success(tbZxfxModelService.sourceList(type, name));
    }
}
