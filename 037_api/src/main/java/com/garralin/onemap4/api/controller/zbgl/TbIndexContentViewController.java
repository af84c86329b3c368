/*
 * Serves the HTTP endpoints under /zbgl/contentview that control how an index's content is
 * displayed. Reading, saving and deleting the display configuration go to
 * TbIndexContentViewConfigService. Viewing by project (header styles, project list, Excel content)
 * goes to IContentViewXMFactory. Each handler only forwards its parameters to one of these two
 * injected services. It wraps any result with DataResponse.success, or returns
 * BaseResponse.success when there is no result. The Excel view instead writes straight into the
 * servlet response.
 */
package com.garralin.onemap4.api.controller.zbgl;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.zbgl.entity.TbIndexContentViewConfig;
import com.garralin.onemap4.biz.zbgl.service.IContentViewXMFactory;
import com.garralin.onemap4.biz.zbgl.service.TbIndexContentViewConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "指标管理内容展示接口")
@RestController
@RequestMapping("/zbgl/contentview")
public class TbIndexContentViewController {

    private static final Logger log = LoggerFactory.getLogger(TbIndexContentViewController.class);

    @Autowired
    private TbIndexContentViewConfigService tbIndexContentViewConfigService;

    @Autowired
    private IContentViewXMFactory contentViewXMFactory;

    @ApiOperation("1-查询展示配置")
    @RequestMapping(value = "/config/find", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbIndexContentViewConfig> findConfig(String indexId) {
        TbIndexContentViewConfig config = tbIndexContentViewConfigService.findConfig(indexId);
        return DataResponse.success(config);
    }

    @ApiOperation("2-保存或更新展示配置")
    @RequestMapping(value = "/config/save", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(TbIndexContentViewConfig config) {
        tbIndexContentViewConfigService.config(config);
        return BaseResponse.success();
    }

    @ApiOperation("3-删除展示配置")
    @RequestMapping(value = "/config/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(String indexId) {
        tbIndexContentViewConfigService.deleteConfig(indexId);
        return BaseResponse.success();
    }

    @ApiOperation("4-查询内容查看方式列表")
    @RequestMapping(value = "/config/viewTypes", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List> viewTypes() {
        List list = tbIndexContentViewConfigService.viewTypes();
        return DataResponse.success(list);
    }

    @ApiOperation("5-按项目方式查看-查询表头样式列表")
    @RequestMapping(value = "/xm/viewTypes", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List> headerTypes() {
        List list = contentViewXMFactory.headerTypes();
        return DataResponse.success(list);
    }

    @ApiOperation("6-按项目方式查看-查询项目列表")
    @RequestMapping(value = "/xm/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List> listXM(String indexId) {
        List list = contentViewXMFactory.listXM(indexId);
        return DataResponse.success(list);
    }

    @ApiOperation("7-按项目方式查看-通过Excel方式查看内容")
    @RequestMapping(value = "/xm/contentByExcel", method = RequestMethod.GET)
    @ResponseBody
    public void xMcontentByExcel(HttpServletRequest request, HttpServletResponse response, @RequestParam String indexId, @RequestParam String xmmc) throws Exception {
        contentViewXMFactory.contentByExcel(response, indexId, xmmc);
    }

}
