/*
 * Serves the /zxfx/modelGroup endpoints that list, save, delete and reorder model groups. Each
 * handler passes its request straight to TbZxfxModelGroupService and wraps the result in
 * DataResponse or BaseResponse. The sort endpoint takes a parent id along with the target
 * position, so placement is expressed relative to a parent. No state is kept besides the injected
 * service.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelGroup;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxModelGroupService;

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
 * @description 模型分组管理Controller
 */
@Api(tags = "在线分析-模型分组管理")
@RestController
@RequestMapping("/zxfx/modelGroup")
public class TbZxfxModelGroupController
{
    @Autowired
    private TbZxfxModelGroupService tbZxfxModelGroupService;

    /**
     * There is no filter parameter, so every call asks the service for the full group list.
     */
    @ApiOperation("1-查询分组列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZxfxModelGroup>> selectAll()
    {
        List<TbZxfxModelGroup> list = tbZxfxModelGroupService.queryList();
        return DataResponse.success(list);
    }

    @ApiOperation("2-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(TbZxfxModelGroup tbZxfxModelGroup){
        tbZxfxModelGroupService.saveOrUpdateInfo(tbZxfxModelGroup);
        return BaseResponse.success();
    }

    /**
     * id is required, and Spring rejects a request without it before the service is called.
     */
    @ApiOperation("3-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") String id){
        tbZxfxModelGroupService.deleteById(id);
        return BaseResponse.success();
    }

    /**
     * Each move endpoint sends only the group's id, and the service works out the neighbouring
     * groups and the new positions.
     */
    @ApiOperation("4-模型置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id){
        tbZxfxModelGroupService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("5-模型置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id){
        tbZxfxModelGroupService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-模型上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id){
        tbZxfxModelGroupService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-模型下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id){
        tbZxfxModelGroupService.moveToNext(id);
        return BaseResponse.success();
    }

    /**
     * All three parameters are required, and order must parse as an int. They are forwarded in the
     * order id, pId, order, which differs from the catalog's sort(id, order, pid), so take care
     * when changing either signature.
     */
    @ApiOperation("8-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("pId") String pId, @RequestParam("order") int order){
        tbZxfxModelGroupService.sort(id, pId, order);
        return BaseResponse.success();
    }
}
