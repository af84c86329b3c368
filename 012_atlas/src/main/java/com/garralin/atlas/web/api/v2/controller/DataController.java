/*
 * Exposes GET endpoints under /api/v2/data that load or save vector data in a store format taken
 * from the URL path, list the loaded data, describe one dataset and check whether one exists. Each
 * handler is a thin adapter. It cleans the task id with TaskUtils.removeDelimiter, strips a name
 * key from the extra parameter map for load and save, then passes the work to the single injected
 * DataServer and returns its map as the JSON body. Load and save are marked @AsyncDeal and the
 * three read-only calls @ExceptionDeal; the handlers have no error handling of their own. Apart
 * from the service reference the class holds no state.
 */
package com.garralin.atlas.web.api.v2.controller;

import com.garralin.atlas.web.api.v2.exception.ExceptionDeal;
import com.garralin.atlas.web.api.v2.job.AsyncDeal;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.utils.MapUtils;
import com.garralin.atlas.web.api.v2.utils.TaskUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** Atlas数据接口
 */
@Api(value = "Atlas数据相关接口", tags = "数据接口")
@RequestMapping("/api/v2/data")
@RestController
@CrossOrigin(origins = "*")
public class DataController {

    /**
     * Every endpoint delegates here. Because the field is injected rather than set by a
     * constructor, it stays null if the controller is built outside Spring, so a test must set it
     * before calling any handler.
     */
    @Autowired
    private DataServer dataServer;

    /**
     * The format comes from the path. For example, GET
     * /api/v2/data/vector/load/shp?atlas_data_url=a&atlas_data_load_name=roads gives
     * dataStoreFormat "shp" and dataName "roads". When taskid and jobid are absent they arrive as
     * empty strings, so the service receives "" rather than null.
     */
    @ApiOperation("载入矢量数据接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "dataStoreFormat",value = "数据格式",required = true),
            @ApiImplicitParam(name= "atlas_data_url",value = "载入数据的路径",required = true),
            @ApiImplicitParam(name= "atlas_data_load_name",value = "数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/vector/load/{dataStoreFormat}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> loadVector(@PathVariable String dataStoreFormat,
                                         @RequestParam("atlas_data_url") String dataUrl,
                                         @RequestParam("atlas_data_load_name") String dataName,
                                         @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                         @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                         Map<String,String> paramMaps) {
        // Only the task id goes through delimiter removal; the job id is forwarded exactly as the
        // client sent it.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Collections.singletonList("atlas.data.load.name"));

        // The arguments follow the service's order rather than this method's order: name, then
        // format, then the filtered map, then the cleaned task id and the job id.
        return dataServer.loadVector(dataName,dataStoreFormat,paramMaps,nTaskId,jobId);
    }

    /**
     * Mirrors loadVector with the same parameter names. This includes atlas_data_load_name, which
     * here names the dataset being written out, and the same dotted key is removed from the
     * parameter map.
     */
    @ApiOperation("输出矢量数据接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "dataStoreFormat",value = "数据格式",required = true),
            @ApiImplicitParam(name= "atlas_data_url",value = "输出数据的路径",required = true),
            @ApiImplicitParam(name= "atlas_data_load_name",value = "数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/vector/save/{dataStoreFormat}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> saveVector(@PathVariable String dataStoreFormat,
                                         @RequestParam("atlas_data_url") String dataUrl,
                                         @RequestParam("atlas_data_load_name") String dataName,
                                         @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                         @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                         Map<String,String> paramMaps) {
        // The cleaning step matches loadVector, so a task id is normalised the same way whether
        // data is loaded or saved under it.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Collections.singletonList("atlas.data.load.name"));

        // The service call mirrors the load call, with the name first and the format second.
        return dataServer.saveVector(dataName,dataStoreFormat,paramMaps,nTaskId,jobId);
    }

    /**
     * Takes no name, task id or job id, so the result does not depend on the request and is
     * whatever DataServer.showVector returns.
     */
    @ApiOperation("查看数据")
    @GetMapping(value = "/_show",produces = "application/json")
    @ExceptionDeal
    public Map<String,Object> showVector() {
        return dataServer.showVector();
    }

    /**
     * The dataset name parameter uses the dotted form atlas.data.desc.name, not the underscored
     * names used by load and save, so clients must send it exactly that way. It has no default, so
     * it must be present.
     */
    @ApiOperation("数据详情")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "atlas.data.desc.name",value = "数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id", defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/_desc",produces = "application/json")
    @ExceptionDeal
    public Map<String,Object> descVector(@RequestParam(value = "atlas.data.desc.name") String dataName,
                                         @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                         @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId) {

        // The cleaning matches the load and save handlers, so a task id used when loading can be
        // passed here unchanged.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // Unlike load and save, this call takes no parameter map; only the name and the two ids
        // reach the service.
        return dataServer.descVector(dataName, nTaskId, jobId);
    }

    /**
     * Uses the same request contract as descVector, including the dotted atlas.data.desc.name
     * parameter, and differs only in the service method it calls.
     */
    @ApiOperation("数据是否存在")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "atlas.data.desc.name",value = "数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/_exist",produces = "application/json")
    @ExceptionDeal
    public Map<String,Object> existVector(@RequestParam(value = "atlas.data.desc.name") String dataName,
                                          @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                          @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId) {

        String nTaskId = TaskUtils.removeDelimiter(taskId);

        return dataServer.existVector(dataName, nTaskId, jobId);
    }

}
