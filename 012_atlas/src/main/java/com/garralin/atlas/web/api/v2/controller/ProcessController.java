/*
 * Exposes GET endpoints under /api/v2/process that run a processor named in the URL path over no
 * input, one input, two inputs or a list of inputs. The result is stored under a given result
 * name. Each handler removes delimiters from the task id and drops from the extra parameter map
 * the dotted keys for the names it already takes as explicit arguments. It then hands everything
 * to the injected ProcessServer, whose returned map becomes the JSON reply. All four handlers
 * carry @AsyncDeal and differ only in how many input names they accept and which keys they remove.
 */
package com.garralin.atlas.web.api.v2.controller;

import com.garralin.atlas.web.api.v2.job.AsyncDeal;
import com.garralin.atlas.web.api.v2.service.ProcessServer;
import com.garralin.atlas.web.api.v2.utils.MapUtils;
import com.garralin.atlas.web.api.v2.utils.TaskUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** Atlas数据处理相关接口
 */
@Api(value = "Atlas数据处理相关接口", tags = "数据处理")
@RequestMapping("/api/v2/process")
@RestController
@CrossOrigin(origins = "*")
public class ProcessController {

    /**
     * The only collaborator; each handler forwards to a matching method of the same name on this
     * service.
     */
    @Autowired
    private ProcessServer processServer;

    /**
     * Runs a processor that needs no input dataset, so the result name is the only required query
     * parameter. For example, /api/v2/process/nil/vector/grid?atlas_data_save_name=g1 gives
     * processName "grid" and resultName "g1".
     */
    @ApiOperation("无数据源执行接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "processName",value = "设置执行器名称",required = true),
            @ApiImplicitParam(name= "atlas_data_save_name",value = "结果数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/nil/vector/{processName}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> nilProcess(@PathVariable String processName,
                                         @RequestParam("atlas_data_save_name") String resultName,
                                         @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                         @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                         Map<String,String> paramMaps) {
        // The cleaned id replaces the raw one in the service call; jobId is passed through
        // unchanged.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Collections.singletonList("atlas.data.save.name"));

        // The processor name comes first and the result name comes after the filtered map, which
        // is a different order from the handler's parameters.
        return processServer.nilProcess(processName, paramMaps, resultName, nTaskId, jobId);
    }

    @ApiOperation("单数据源执行接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "processName",value = "设置执行器名称",required = true),
            @ApiImplicitParam(name= "atlas_data_base_name",value = "需要操作数据名称"),
            @ApiImplicitParam(name= "atlas_data_save_name",value = "结果数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/unitary/vector/{processName}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> unitaryProcess(@PathVariable String processName,
                                             @RequestParam("atlas_data_base_name") String baseName,
                                             @RequestParam("atlas_data_save_name") String resultName,
                                             @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                             @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                             Map<String,String> paramMaps) {

        // The task id is normalised the same way as in the other handlers, so the same id can be
        // reused across a chain of process calls.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.name", "atlas.data.save.name"));

        // The base dataset name comes before the processor name here, which differs from
        // nilProcess, where the processor name comes first.
        return processServer.unitaryProcess(baseName, processName, paramMaps, resultName, nTaskId, jobId);
    }

    /**
     * Takes two inputs, a base dataset and an other dataset, and all three names are required. The
     * map filter removes three dotted keys, one for each explicit name.
     */
    @ApiOperation("双数据源执行接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "processName",value = "设置执行器名称",required = true),
            @ApiImplicitParam(name= "atlas_data_base_name",value = "基础数据名称"),
            @ApiImplicitParam(name= "atlas_data_other_name",value = "其他图层数据名称"),
            @ApiImplicitParam(name= "atlas_data_save_name",value = "结果数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/binary/vector/{processName}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> binaryProcess(@PathVariable String processName,
                                             @RequestParam("atlas_data_base_name") String baseName,
                                             @RequestParam("atlas_data_other_name") String otherName,
                                             @RequestParam("atlas_data_save_name") String resultName,
                                             @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                             @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                             Map<String,String> paramMaps) {
        // Same task id cleaning as the other handlers; the job id is not altered.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.name", "atlas.data.other.name", "atlas.data.save.name"));

        // The order passed is base, other, processor, map, result, then the ids. Swapping baseName
        // and otherName would change which layer the processor treats as the base.
        return processServer.binaryProcess(baseName, otherName,processName, paramMaps, resultName, nTaskId, jobId);
    }

    /**
     * Accepts every input name as a single raw string in atlas_data_base_name_array. The
     * controller never splits it, so how names are separated is decided entirely by
     * ProcessServer.listProcess.
     */
    @ApiOperation("多数据源执行接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name= "processName",value = "设置执行器名称",required = true),
            @ApiImplicitParam(name= "atlas_data_base_name_array",value = "数据列表"),
            @ApiImplicitParam(name= "atlas_data_save_name",value = "结果数据名称"),
            @ApiImplicitParam(name= "taskid",value = "作业id",defaultValue = ""),
            @ApiImplicitParam(name= "jobid",value = "任务项id",defaultValue = "")
    })
    @GetMapping(value = "/list/vector/{processName}",produces = "application/json")
    @AsyncDeal
    public Map<String,Object> listProcess(@PathVariable String processName,
                                          @RequestParam("atlas_data_base_name_array") String nameArray,
                                          @RequestParam("atlas_data_save_name") String resultName,
                                          @RequestParam(value = "taskid", required = false, defaultValue = "") String taskId,
                                          @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId,
                                          Map<String,String> paramMaps) {
        // As in the other handlers, delimiter removal applies only to the task id.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        // 过滤参数Map
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.name.array", "atlas.data.save.name"));

        // The unsplit name string is passed first, followed by the processor name, so the handling
        // of an empty or single-item list also rests with the service.
        return processServer.listProcess(nameArray, processName, paramMaps, resultName, nTaskId, jobId);
    }
}
