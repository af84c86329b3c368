/*
 * Serves the /zxfx/scheme endpoints that list, save and delete analysis schemes and that read or
 * set the default scheme. Each handler delegates to TbZxfxSchemeService. Default status is managed
 * entirely in the service: setDefault passes only an id, and queryDefault takes no arguments.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxScheme;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxSchemeService;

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
 * @description 方案管理Controller
 */
@Api(tags = "在线分析-方案管理")
@RestController
@RequestMapping("/zxfx/scheme")
public class TbZxfxSchemeController
{
    @Autowired
    private TbZxfxSchemeService tbZxfxSchemeService;

    @ApiOperation("1-查询方案列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZxfxScheme>> selectAll()
    {
        List<TbZxfxScheme> lshsList = tbZxfxSchemeService.queryList();
        return DataResponse.success(lshsList);
    }

    /**
     * No input is taken, so the service alone chooses which scheme is returned.
     */
    @ApiOperation("2-查询默认方案")
    @RequestMapping(value = "/queryDefault", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZxfxScheme> queryDefault(){
        return DataResponse.success(tbZxfxSchemeService.queryDefault());
    }

    /**
     * The scheme is bound from form or query fields by property name, not from a JSON body.
     */
    @ApiOperation("3-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(TbZxfxScheme tbZxfxScheme){
        tbZxfxSchemeService.saveOrUpdateInfo(tbZxfxScheme);
        return BaseResponse.success();
    }

    @ApiOperation("4-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(@RequestParam("id") String id){
        tbZxfxSchemeService.deleteById(id);
        return BaseResponse.success();
    }

    /**
     * Only the chosen id is sent, and the service decides how the other schemes are affected.
     */
    @ApiOperation("5-设置默认方案")
    @RequestMapping(value = "/setDefault", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse setDefault(@RequestParam("id") String id){
        tbZxfxSchemeService.setDefault(id);
        return BaseResponse.success();
    }
}
