/*
 * Exposes the /theme/theme endpoints for listing TbTheme records by group, reading, saving,
 * deleting, uploading a picture and reordering, each delegating to TbThemeService. Data-returning
 * handlers wrap the service result with DataResponse.success; single removal and the reorder
 * handlers map the service's boolean to BaseResponse.success or a BaseResponse.error with fixed
 * text, and batch removal reports success unless the service throws. The injected service is the
 * only state, so handlers do not depend on call order.
 */
package com.garralin.onemap4.api.controller.theme;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.theme.entity.TbTheme;
import com.garralin.onemap4.biz.theme.service.TbThemeService;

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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "主题")
@RestController
@RequestMapping("/theme/theme")
public class TbThemeController {

    @Autowired
    private TbThemeService tbThemeService;

    @ApiOperation("1-根据分组获取主题列表")
    @GetMapping("/listByGroup/{groupId}")
    public BaseResponse listByGroup(@PathVariable Long groupId, @RequestParam(value = "key", required = false) String key) {
        return DataResponse.success(tbThemeService.listByGroup(groupId, key));
    }

    @ApiOperation("2-主题详情")
    @GetMapping("/info/{id}")
    public BaseResponse info(@PathVariable Long id) {
        return DataResponse.success(tbThemeService.info(id));
    }

    @ApiOperation("3-主题保存")
    @PostMapping("/save")
    public BaseResponse save(@Valid @RequestBody TbTheme param) {
        return DataResponse.success(tbThemeService.addOrUpdate(param));
    }

    @ApiOperation("4-主题删除(单个条目)")
    @GetMapping("/remove/{id}")
    public BaseResponse remove(@PathVariable Long id) {
        // Removal is mapped to GET with the id in the path; a false from the service yields an
        // error response rather than an exception.
        boolean res = tbThemeService.remove(id);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiOperation("5-主题删除(多个条目)")
    @PostMapping("/removes")
    public BaseResponse removes(@Valid @RequestBody List<Long> ids) {
        // Expects a JSON array of ids; the service result is not checked, so success is returned
        // whenever the call completes.
        tbThemeService.removes(ids);
        return BaseResponse.success();
    }

    @ApiOperation(value = "6-上传图片", notes = "将图片解析为base64")
    @PostMapping("/uploadPic")
    public BaseResponse uploadPic(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named file; the value uploadPic returns is sent back as the
        // response data.
        return DataResponse.success(tbThemeService.uploadPic(file));
    }


    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Long targetOrder) {
        boolean res = tbThemeService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
}
