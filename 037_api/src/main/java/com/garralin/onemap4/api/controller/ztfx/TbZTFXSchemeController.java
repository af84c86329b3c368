/*
 * Serves the HTTP endpoints under /ztfx/scheme for topic analysis schemes. They list schemes, read
 * and set the default scheme, save and delete schemes, and run analyses. The two analysis
 * endpoints take JSON bodies. One returns a list of result details for a whole request, the other
 * a single result for one analysis item. Each handler delegates to the injected
 * TbZTFXSchemeService and wraps its output in DataResponse or BaseResponse.
 */
package com.garralin.onemap4.api.controller.ztfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.ztfx.dto.SingleZTFXRequestData;
import com.garralin.onemap4.biz.ztfx.dto.SingleZTFXResult;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXRequestData;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXResultDetail;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXScheme;
import com.garralin.onemap4.biz.ztfx.service.TbZTFXSchemeService;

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

@Api(tags = "专题分析方案管理")
@RestController
@RequestMapping("/ztfx/scheme")
public class TbZTFXSchemeController {

    private static final Logger log = LoggerFactory.getLogger(TbZTFXSchemeController.class);

    @Autowired
    private TbZTFXSchemeService tbZTFXSchemeService;

    @ApiOperation("1-查询列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZTFXScheme>> selectAll() {
        List<TbZTFXScheme> lshsList = tbZTFXSchemeService.queryList();
        return DataResponse.success(lshsList);
    }

    @ApiOperation("2-查询默认方案")
    @RequestMapping(value = "/queryDefault", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZTFXScheme> queryDefault() {
        return DataResponse.success(tbZTFXSchemeService.queryDefault());
    }

    @ApiOperation("3-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(TbZTFXScheme tbZTFXScheme) {
        tbZTFXSchemeService.saveOrUpdateInfo(tbZTFXScheme);
        return BaseResponse.success();
    }

    @ApiOperation("4-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(@RequestParam("id") String id) {
        tbZTFXSchemeService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation("5-设置默认方案")
    @RequestMapping(value = "/setDefault", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse setDefault(@RequestParam("id") String id) {
        tbZTFXSchemeService.setDefault(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-分析")
    @RequestMapping(value = "/analysis", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse analysis(@RequestBody ZTFXRequestData requestData) {
        List<ZTFXResultDetail> res = tbZTFXSchemeService.analysis(requestData);
        return DataResponse.success(res);
    }

    @ApiOperation("7-单个分析项进行分析")
    @RequestMapping(value = "/singleAnalysis", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse singleAnalysis(@RequestBody SingleZTFXRequestData requestData) {
        SingleZTFXResult result = tbZTFXSchemeService.singleAnalysis(requestData);
        return DataResponse.success(result);
    }


}
