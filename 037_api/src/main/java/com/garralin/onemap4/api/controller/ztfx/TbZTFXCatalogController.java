/*
 * Serves the HTTP endpoints under /ztfx/catalog for the topic analysis catalog tree. The tree's
 * nodes are either directory nodes or analysis items, and each belongs to a scheme. The handlers
 * read a single node or the whole tree, create, edit and delete nodes singly or in a batch, and
 * reorder them (top, bottom, up, down, or drag to a position). They also read and write an
 * analysis item's display configuration, and fetch its linked service metadata, its base map for a
 * given year and the list of available analysis algorithms. Every handler delegates to the one
 * injected TbZTFXCatalogService. It then wraps the result, or returns a plain success status for
 * writes.
 */
package com.garralin.onemap4.api.controller.ztfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXCatalog;
import com.garralin.onemap4.biz.ztfx.service.TbZTFXCatalogService;
import com.garralin.onemap4.geoserver3.dto.ServiceMetadataDAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "专题分析目录管理")
@RestController
@RequestMapping("/ztfx/catalog")
public class TbZTFXCatalogController {

    private static final Logger log = LoggerFactory.getLogger(TbZTFXCatalogController.class);

    @Autowired
    private TbZTFXCatalogService tbZTFXCatalogService;

    @ApiOperation("0-查询节点详情（同时同步资源目录上的信息和对应的分析服务）")
    @RequestMapping(value = "queryDetail", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZTFXCatalog> queryDetail(@RequestParam("id") String id) {
        TbZTFXCatalog ztfxCatalog = tbZTFXCatalogService.queryDetail(id);
        return DataResponse.success(ztfxCatalog);
    }

    @ApiOperation("1-查询目录树")
    @RequestMapping(value = "/tree", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZTFXCatalog>> queryTree(String schemeId, String name) {
        List<TbZTFXCatalog> lshsList = tbZTFXCatalogService.queryTree(schemeId, name);
        return DataResponse.success(lshsList);
    }

    @ApiOperation(value = "2-添加或更新节点（或分析项）",notes =
            "1.新增目录根节点时，需设置schemeId、name、type属性；" +
            "2.新增目录子节点时，需设置schemeId、pId、name、type属性；" +
            "3.修改目录节点时，需设置id、schemeId、pId、name、type、order属性；" +
            "4.新增分析项时，需设置schemeId、pId、name、type、customServiceClass、versionTableMappings属性；" +
            "5.编辑分析项是，需设置id、schemeId、pId、name、type、customServiceClass、versionTableMappings；" +
            "(versionTableMappings结构：[{\"datasourceKey\":\"\",\"year\":\"\"}])")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(@RequestBody TbZTFXCatalog tbZTFXCatalog) {
        tbZTFXCatalogService.saveOrUpdateInfo(tbZTFXCatalog);
        return BaseResponse.success();
    }

    @ApiOperation("3-删除节点（或分析项）")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") String id) {
        tbZTFXCatalogService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation("4-批量删除节点（或分析项）")
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("id") String ids) {
        tbZTFXCatalogService.deleteMulti(ids);
        return BaseResponse.success();
    }

    @ApiOperation("5-节点置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id) {
        tbZTFXCatalogService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-节点置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id) {
        tbZTFXCatalogService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-节点上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id) {
        tbZTFXCatalogService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("8-节点下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id) {
        tbZTFXCatalogService.moveToNext(id);
        return BaseResponse.success();
    }

    @ApiOperation("9-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order) {
        tbZTFXCatalogService.sort(id,order);
        return BaseResponse.success();
    }

    // 配置分析项的结构
    @ApiOperation("10-设置分析项的显示配置")
    @RequestMapping(value = "/displayConfig", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse displayConfig(@RequestBody ZTFXGraphAndFields graphAndFields) {
        tbZTFXCatalogService.displayConfig(graphAndFields);
        return BaseResponse.success();
    }

    @ApiOperation("11-查询分析项的显示配置")
    @RequestMapping(value = "/queryDisplayConfig", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<ZTFXGraphAndFields> queryDisplayConfig(String id) {
        ZTFXGraphAndFields graphAndFields = tbZTFXCatalogService.queryDisplayConfig(id);
        return DataResponse.success(graphAndFields);
    }

    @ApiOperation("12-查询分析项关联的压占分析服务元数据")
    @RequestMapping(value = "/metadata", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<ServiceMetadataDAO> metadata(String id) {
        ServiceMetadataDAO metadataDAO = tbZTFXCatalogService.metadata(id);
        return DataResponse.success(metadataDAO);
    }

    @ApiOperation("13-查询分析项分析算法列表")
    @RequestMapping(value = "/listCustoms", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> listCustoms() {
        return DataResponse.success(tbZTFXCatalogService.findCustoms());
    }


    @ApiOperation("14-获取分析项的底图")
    @RequestMapping(value = "/queryRender", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> queryRender(String id, String year) {
        return DataResponse.success(tbZTFXCatalogService.queryRender(id, year));
    }

}
