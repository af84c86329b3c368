/*
 * Exposes the /theme/themeGroup endpoints for listing, reading, saving, deleting and reordering
 * TbThemeGroup records, each delegating to TbThemeGroupService. Data-returning handlers wrap the
 * service result with DataResponse.success, while single removal and reordering map a boolean from
 * the service to BaseResponse.success or a BaseResponse.error with fixed text. Batch removal
 * reports success whenever the service call returns, and the injected service is the controller's
 * only state.
 */
package com.garralin.onemap4.api.controller.theme;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.theme.entity.TbThemeGroup;
import com.garralin.onemap4.biz.theme.service.TbThemeGroupService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "主题应用分组")
@RestController
@RequestMapping("/theme/themeGroup")
public class TbThemeGroupController {

    @Autowired
    private TbThemeGroupService tbThemeGroupService;

    @ApiOperation("1-主题应用分组分页列表")
    @GetMapping("/list")
    public BaseResponse list(@RequestParam(value = "key", required = false) String key) {
        return DataResponse.success(tbThemeGroupService.listWithTheme(key));
    }

    @ApiOperation("2-主题应用分组详情")
    @GetMapping("/info/{id}")
    public BaseResponse info(@PathVariable Long id) {
        return DataResponse.success(tbThemeGroupService.info(id));
    }

    @ApiOperation("3-主题应用分组保存")
    @PostMapping("/save")
    public BaseResponse save(@Valid @RequestBody TbThemeGroup param) {
        return DataResponse.success(tbThemeGroupService.addOrUpdate(param));
    }

    @ApiOperation("4-主题应用分组删除(单个条目)")
    @GetMapping("/remove/{id}")
    public BaseResponse remove(@PathVariable Long id) {
        boolean res = tbThemeGroupService.remove(id);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiOperation("5-主题应用分组删除(多个条目)")
    @PostMapping("/removes")
    public BaseResponse removes(@Valid @RequestBody List<Long> ids) {
        tbThemeGroupService.removes(ids);
        return BaseResponse.success();
    }


    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbThemeGroupService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbThemeGroupService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbThemeGroupService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbThemeGroupService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Long targetOrder) {
        boolean res = tbThemeGroupService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

}
