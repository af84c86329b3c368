/*
 * Serves the /zxfx/catalog endpoints for a tree of catalog nodes. Each handler passes its request
 * values to TbZxfxCatalogService and wraps the outcome: reads return DataResponse.success with the
 * service result, and writes return BaseResponse.success once the service call returns. A failure
 * therefore reaches the client only as an exception thrown by the service. The controller keeps no
 * state besides the injected service, and the tree and ordering rules are enforced in the service.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxCatalog;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxCatalogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "在线分析-目录管理")
@RestController
@RequestMapping("/zxfx/catalog")
public class TbZxfxCatalogController
{
    @Autowired
    private TbZxfxCatalogService tbZxfxCatalogService;

    @ApiOperation("1-查询目录树")
    @RequestMapping(value = "/tree", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZxfxCatalog>> queryTree(String schemeId, String name)
    {
        List<TbZxfxCatalog> lshsList = tbZxfxCatalogService.queryTree(schemeId, name);
        return DataResponse.success(lshsList);
    }

    /**
     * The node is read from a JSON request body, and the service decides whether it is inserted or
     * updated.
     */
    @ApiOperation("2-添加或更新节点")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(@RequestBody TbZxfxCatalog tbZxfxCatalog){
        tbZxfxCatalogService.saveOrUpdateInfo(tbZxfxCatalog);
        return BaseResponse.success();
    }

    /**
     * id is a required request parameter, so Spring rejects a request without it before the
     * service runs.
     */
    @ApiOperation("3-删除节点")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") String id){
        tbZxfxCatalogService.deleteById(id);
        return BaseResponse.success();
    }

    /**
     * The parameter is named id but holds all ids in one string, which is handed to the service
     * unparsed.
     */
    @ApiOperation("4-批量删除节点")
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("id") String ids){
        tbZxfxCatalogService.deleteMulti(ids);
        return BaseResponse.success();
    }

    @ApiOperation("5-节点置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id){
        tbZxfxCatalogService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-节点置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id){
        tbZxfxCatalogService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-节点上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id){
        tbZxfxCatalogService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("8-节点下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id){
        tbZxfxCatalogService.moveToNext(id);
        return BaseResponse.success();
    }

    /**
     * order is bound to a primitive int, so a missing or non-numeric value fails parameter binding
     * instead of reaching the service as zero.
     */
    @ApiOperation("9-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order){
        tbZxfxCatalogService.sort(id, order);
        return BaseResponse.success();
    }

    /**
     * This overloads sort by method name only, and Spring tells the two handlers apart by path
     * (/sorts here). It also forwards pid, so the node is placed at order under the given parent.
     */
    @ApiOperation("9-拖拽排序（支持跨目录）")
    @RequestMapping(value = "/sorts", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order, @RequestParam("pid") String pid){
        tbZxfxCatalogService.sort(id, order, pid);
        return BaseResponse.success();
    }
}
