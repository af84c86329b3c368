/*
 * REST endpoints under /colorManage for maintaining colour schemes and the colour items that
 * belong to each scheme. Each method hands its input straight to ColorSchemeOnemap4Service or
 * ColorItemOnemap4Service and wraps the outcome in BaseResponse or DataResponse. None of the
 * methods inspects a service result, so a success reply only means the service call returned
 * without throwing. Items are looked up by scheme id, which ties the two halves together.
 */
package com.garralin.onemap4.api.controller;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.config.entity.ColorItemOnemap4;
import com.garralin.onemap4.biz.config.entity.ColorSchemeOnemap4;
import com.garralin.onemap4.biz.config.serivce.ColorItemOnemap4Service;
import com.garralin.onemap4.biz.config.serivce.ColorSchemeOnemap4Service;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "颜色配置")
@RestController
@RequestMapping("/colorManage")
public class ColorManageOnemap4Controller {


    private static final Logger log = LoggerFactory.getLogger(ColorManageOnemap4Controller.class);

    @Autowired
    private ColorSchemeOnemap4Service colorSchemeService;
    @Autowired
    private ColorItemOnemap4Service colorItemService;

    /**
     * 保存或更新
     *
     * @param colorScheme
     * @return
     */
    @ApiOperation("颜色方案-保存或更新")
    @RequestMapping(value = "/schemeSaveOrUpdate", method = RequestMethod.POST)
    public BaseResponse schemeSaveOrUpdate(ColorSchemeOnemap4 colorScheme) {
        // The scheme is bound from request parameters rather than a JSON body, so callers send
        // form or query fields. Whether it is inserted or updated is decided by the service.
        colorSchemeService.saveOrUpdateInfo(colorScheme);
        return BaseResponse.success();
    }

    /**
     * 查询列表
     */
    @ApiOperation("颜色方案-查询列表")
    @RequestMapping(value = "/schemeList", method = RequestMethod.GET)
    public DataResponse<List> schemeList() {
        // Returns every scheme, with no paging or filter.
        return DataResponse.success(colorSchemeService.queryList());
    }

    /**
     * 删除
     *
     * @param id
     * @return
     */
    @ApiOperation("颜色方案-删除方案")
    @RequestMapping(value = "/schemeDelete", method = RequestMethod.GET)
    public BaseResponse schemeDelete(@RequestParam("id") String id) {
        // Any result from the service is ignored, so only an exception prevents the success reply.
        colorSchemeService.deleteById(id);
        return BaseResponse.success();
    }

    /**
     * 颜色配置保存
     *
     * @param colorItem
     * @return
     */
    @ApiOperation("颜色配置-保存或更新")
    @RequestMapping(value = "/itemSaveOrUpdate", method = RequestMethod.POST)
    public BaseResponse itemSaveOrUpdate(ColorItemOnemap4 colorItem) {
        // As with schemes, the item is bound from form or query fields, and the service chooses
        // between insert and update.
        colorItemService.saveOrUpdateInfo(colorItem);
        return BaseResponse.success();
    }

    /**
     * 颜色列表-根据方案查询
     *
     * @param schemeId
     * @return
     */
    @ApiOperation("颜色配置-根据方案查询列表")
    @RequestMapping(value = "/itemList", method = RequestMethod.GET)
    public DataResponse<List> itemList(@RequestParam("schemeId") String schemeId) {
        // Only items whose scheme matches the given id are returned.
        return DataResponse.success(colorItemService.queryByScheme(schemeId));
    }

    /**
     * 删除颜色配置
     *
     * @param ids
     * @return
     */
    @ApiOperation("颜色配置-删除颜色")
    @RequestMapping(value = "/itemDelete", method = {RequestMethod.GET, RequestMethod.POST})
    public BaseResponse itemDelete(@RequestParam("ids") String ids) {
        // ids arrives as a single string, and any splitting into separate ids is left to the
        // service. Both GET and POST map to this method, so ids may come as a query or a form
        // parameter.
        colorItemService.deleteByIds(ids);
        return BaseResponse.success();
    }


}
