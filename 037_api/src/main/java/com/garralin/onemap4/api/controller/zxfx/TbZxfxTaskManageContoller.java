/*
 * Exposes the online-analysis task endpoints under /zxfx/taskManage: creating tasks, paging and
 * deleting them, rerunning them, reading details, results, logs and status counts. Each handler
 * passes its request values to the injected TbZxfxTaskManageService and wraps the return value in
 * DataResponse.success. No state is kept here beyond that service reference, and no handler
 * catches exceptions, so service failures propagate to Spring.
 */
package com.garralin.onemap4.api.controller.zxfx;

import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.base.dto.PageParam;
import com.garralin.onemap4.biz.zxfx.dto.ZxfxRequestDTO;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxTaskManage;
import com.garralin.onemap4.biz.zxfx.enums.TaskStatusEnum;
import com.garralin.onemap4.biz.zxfx.service.TbZxfxTaskManageService;
import com.garralin.onemap4.biz.zxfx.vo.ZxfxResultListVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 在线分析-任务表 前端控制器
 * </p>
 *
 */
@Api(tags="在线分析-任务管理")
@RestController
@RequestMapping("/zxfx/taskManage")
public class TbZxfxTaskManageContoller {

    /**
     * Injected by Spring; every handler except typeList depends on it.
     */
    @Autowired
    private TbZxfxTaskManageService tbZxfxTaskManageService;

    @ApiOperation("1-创建分析任务")
    @PostMapping("/create")
    public DataResponse<Object> analysis(@RequestBody ZxfxRequestDTO zxfxRequestDTO) {
        return DataResponse.success(tbZxfxTaskManageService.createTask(zxfxRequestDTO));
    }

    @ApiOperation("2-分页查询")
    @GetMapping("/page")
    public DataResponse page(PageParam pageParam, @ApiParam("名称") String name,
                             @ApiParam("工具id（多个英文逗号分隔）")String toolId,
                             @ApiParam("状态") Integer status) {
        // PageParam is bound from query parameters; name, toolId and status are optional, arrive
        // as null when absent, and toolId's comma-separated ids are forwarded unsplit.
        return DataResponse.success(tbZxfxTaskManageService.queryPage(pageParam,name,toolId,status));
    }

    @ApiOperation("3-批量删除")
    @DeleteMapping("/deleteBatch")
    public DataResponse deleteBatch(@ApiParam("id1,id2,id3") @RequestParam(name = "ids") String ids){
        // The comma-separated ids string is forwarded unsplit, and the response is true whenever
        // deleteBatch returns without throwing.
        tbZxfxTaskManageService.deleteBatch(ids);
        return DataResponse.success(true);
    }

    @ApiOperation("4-重新分析")
    @GetMapping("/reset")
    public DataResponse<Boolean> resetAnalysis(String id) {
        // The id comes from a plain query parameter with no required flag, so a request without it
        // passes null to the service.
        return DataResponse.success(tbZxfxTaskManageService.resetAnalysis(id));
    }

    @ApiOperation("5-查询任务详情")
    @GetMapping(value = { "/{id}" })
    public DataResponse<TbZxfxTaskManage> getInfo(@PathVariable("id") String id) {
        // Unlike the reset endpoint, the id here is taken from the URL path segment.
        return DataResponse.success(tbZxfxTaskManageService.getInfo(id));
    }

    @ApiOperation("6-获取结果列表")
    @GetMapping(value = { "/result/list" })
    public DataResponse<List<ZxfxResultListVO>> resultList(@RequestParam(name = "taskId") String taskId) {
        // taskId is a required request parameter, so Spring rejects a request lacking it before
        // this method runs.
        return DataResponse.success(tbZxfxTaskManageService.getResultList(taskId));
    }

    @ApiOperation("7-分页获取结果集")
    @GetMapping(value = { "/resultTable/page" })
    public DataResponse<DataQueryResult> resultTablePage(PageParam pageParam, String dataSetId) {
        // The result table is selected by dataSetId rather than by task id.
        return DataResponse.success(tbZxfxTaskManageService.getResultPage(pageParam, dataSetId));
    }

    @ApiOperation("8-任务类型")
    @GetMapping(value = { "/typeList" })
    public DataResponse<List> typeList() {
        // Served directly from TaskStatusEnum without calling the service.
        return DataResponse.success(TaskStatusEnum.getAllType());
    }

    @ApiOperation("9-日志获取")
    @GetMapping("/logs")
    public DataResponse logs(String taskId,PageParam pageParam) throws Exception {
        // The service takes the page parameters first, the reverse of this handler's argument
        // order.
        return DataResponse.success(tbZxfxTaskManageService.queryLogInfo(pageParam,taskId));
    }

    @ApiOperation("10-任务状态统计")
    @GetMapping("/status/stat")
    public DataResponse statusStat() {
        return DataResponse.success(tbZxfxTaskManageService.queryStatus());
    }
}
