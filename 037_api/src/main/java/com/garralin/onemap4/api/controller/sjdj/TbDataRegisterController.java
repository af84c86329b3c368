/*
 * Exposes HTTP endpoints under /sjdg for saving, filtering page by page, listing groups and
 * batch-deleting TbDataRegister records, each handler passing its bound request data straight to
 * TbDataRegisterService. Handlers that return data wrap the service result with
 * DataResponse.success, while the batch delete returns a plain BaseResponse.success once the
 * service call returns without throwing.
 */
package com.garralin.onemap4.api.controller.sjdj;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.base.dto.PageParam;
import com.garralin.onemap4.biz.sjdj.entity.TbDataRegister;
import com.garralin.onemap4.biz.sjdj.service.TbDataRegisterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据登记
 */
@Api(tags = "数据登记")
@RestController
@RequestMapping("/sjdg")
public class TbDataRegisterController {

    /**
     * Single injected service shared by all four handlers; the controller keeps no other state.
     */
    @Autowired
    private TbDataRegisterService tbDataRegisterService;

    @ApiOperation(value = "1-保存数据登记")
    @PostMapping(value = "/save")
    public BaseResponse saveOrUpdateInfo(@RequestBody TbDataRegister tbDataRegister) {
        return DataResponse.success(tbDataRegisterService.saveOrUpdateInfo(tbDataRegister));
    }

    @ApiOperation(value = "2-查询数据登记列表（分页查询）")
    @GetMapping(value = "/listByFilter")
    public BaseResponse listByFilter(PageParam pageParam,
                                     String datagroup,
                                     String dataNameOrRegistrant) {
        return DataResponse.success(tbDataRegisterService.pageQuery(pageParam, datagroup, dataNameOrRegistrant));
    }

    @ApiOperation(value = "3-查询登记分组")
    @GetMapping(value = "/queryGroups")
    public BaseResponse queryGroups() {
        return DataResponse.success(tbDataRegisterService.queryGroups());
    }

    @ApiOperation(value = "4-批量删除")
    @DeleteMapping(value = "/deleteBatch")
    public BaseResponse deleteBatch(@RequestParam("id") String ids) {
        tbDataRegisterService.deleteBatch(ids);
        return BaseResponse.success();
    }
}
