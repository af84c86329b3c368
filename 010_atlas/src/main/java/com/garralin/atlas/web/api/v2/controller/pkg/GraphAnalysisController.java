/*
 * Serves five graph-analysis jobs over HTTP under /api/v2/package/analysis/graph: single-source
 * shortest path, largest connected subgraph, label propagation, PageRank and triangle counting.
 * Each is reachable by GET or POST from any origin. Every handler follows the same three steps: it
 * reworks the task id with TaskUtils.removeDelimiter, passes the parameter map and one fixed list
 * of six dotted key names to MapUtils.filterKeys, then hands everything to
 * GraphAnalysisServer.commonProcess. The handlers differ only in the process name they take from
 * the injected Constants bean, and in their completion message.
 */
package com.garralin.atlas.web.api.v2.controller.pkg;

import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.job.AsyncDeal;
import com.garralin.atlas.web.api.v2.service.pkg.GraphAnalysisServer;
import com.garralin.atlas.web.api.v2.utils.MapUtils;
import com.garralin.atlas.web.api.v2.utils.TaskUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 图谱分析组合算子接口
 **/
@Api(value = "图谱分析组合算子",tags = "图谱分析组合算子")
@RequestMapping("/api/v2/package/analysis/graph")
@RestController
@CrossOrigin(origins = "*")
public class GraphAnalysisController {

    /**
     * Injected holder of process names; each handler calls one of its getters to tell
     * commonProcess which algorithm to run.
     */
    @Autowired
    private Constants constants;

    /**
     * Does the work for every endpoint; this controller only gathers arguments and returns
     * whatever map commonProcess builds.
     */
    @Autowired
    private GraphAnalysisServer graphAnalysisServer;

    @ApiOperation(value = "单源最短路径")
    @ApiImplicitParams(
            {
                    // Parameters marked required here also have required bindings, so a request
                    // missing any of them is rejected by Spring before the body runs.
                    // atlas_process_bfs_max_path binds to an Integer with default 10; a
                    // non-numeric value fails Spring's conversion and the request is rejected the
                    // same way.
                    @ApiImplicitParam(name = "atlas_data_base_identity",value = "设置基础图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_process_bfs_source_filter",value = "设置源节点筛选条件",required = true),
                    @ApiImplicitParam(name = "atlas_process_bfs_target_filter",value = "设置目标节点筛选条件",required = true),
                    @ApiImplicitParam(name = "atlas_process_bfs_edge_filter",value = "设置边筛选条件"),
                    @ApiImplicitParam(name = "atlas_process_bfs_max_path",value = "设置返回路径最多数量",defaultValue = "10"),
                    @ApiImplicitParam(name = "atlas_process_bfs_edge_new_class",value = "新增边标识"),

                    @ApiImplicitParam(name = "atlas_data_result_identity",value = "设置结果图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_data_result_persist_disk",value = "是否持久化存储"),
                    @ApiImplicitParam(name = "atlas_data_result_persist_url",value = "持久化存储url"),

                    @ApiImplicitParam(name = "atlas_storage_write_is_append",value = "是否追加写入"),

                    @ApiImplicitParam(name = "taskid",defaultValue = "",value = "作业id"),
                    @ApiImplicitParam(name = "jobid",defaultValue = "",value = "任务项id"),

            }
    )
    @AsyncDeal
    @RequestMapping(value = "/bfs",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json")
    public Map<String,Object> bfs(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                             @RequestParam("atlas_process_bfs_source_filter")String sourceFilter,
                                             @RequestParam("atlas_process_bfs_target_filter")String targetFilter,
                                             @RequestParam(value = "atlas_process_bfs_edge_filter",required = false)String edgeFilter,
                                             @RequestParam(value = "atlas_process_bfs_max_path",required = false,defaultValue = "10")Integer maxPath,
                                             @RequestParam(value = "atlas_process_bfs_edge_new_class",required = false)String edgeNewClass,
                                             @RequestParam("atlas_data_result_identity")String resultIdentity,
                                             @RequestParam(value = "atlas_data_result_persist_disk",required = false,defaultValue = "false")boolean persistDisk,
                                             @RequestParam(value = "atlas_data_result_persist_url",required = false)String persistUrl,
                                             @RequestParam(value = "taskid",defaultValue = "",required = false)String taskId,
                                             @RequestParam(value = "jobid",defaultValue = "",required = false)String jobId,
                                             Map<String,String> paramMaps){
        // taskId defaults to an empty string when absent, so binding never hands removeDelimiter a
        // null. The reworked value replaces the raw one for the rest of the method, while jobId is
        // passed through untouched.
        taskId = TaskUtils.removeDelimiter(taskId);
        // The six keys cover exactly the values that are also handed to commonProcess as separate
        // arguments: base and result identity, the two persistence settings, task id and job id.
        // The list is identical in all five handlers, so a change here must be repeated in each.
        MapUtils.filterKeys(paramMaps,Arrays.asList(new String[]{
                "atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"
        }));
        // Arguments go in a fixed order: base layer, process name, parameter map, result layer,
        // persist flag, persist URL, task id, job id, and a completion message. Here that message
        // is the text for finishing the shortest-path run. The map commonProcess returns is
        // returned as the response body.
        return graphAnalysisServer.commonProcess(baseIdentity, constants.bfsProcessName(),paramMaps,resultIdentity,persistDisk,persistUrl,taskId,jobId,"完成计算单源最短路径");
    }

    /**
     * Connected-subgraph endpoint; apart from the process name and message it follows the bfs
     * flow, with one algorithm field, atlas_process_graph_connected_field.
     */
    @ApiOperation(value = "最大连通子图")
    @ApiImplicitParams(
            {
                    // atlas_data_result_persist_disk binds to a primitive boolean with default
                    // false, so an absent flag means false. A value Spring cannot read as a
                    // boolean rejects the request.
                    @ApiImplicitParam(name = "atlas_data_base_identity",value = "设置基础图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_process_graph_connected_field",value = "设置连通分量字段",required = true),

                    @ApiImplicitParam(name = "atlas_data_result_identity",value = "设置结果图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_data_result_persist_disk",value = "是否持久化存储"),
                    @ApiImplicitParam(name = "atlas_data_result_persist_url",value = "持久化存储url"),

                    @ApiImplicitParam(name = "atlas_storage_write_is_append",value = "是否追加写入"),

                    @ApiImplicitParam(name = "taskid",defaultValue = "",value = "作业id"),
                    @ApiImplicitParam(name = "jobid",defaultValue = "",value = "任务项id"),

            }
    )
    @AsyncDeal
    @RequestMapping(value = "/connected-graph",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json")
    public Map<String,Object> connectedGraph(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                             @RequestParam("atlas_process_graph_connected_field") String connectedField,
                                             @RequestParam("atlas_data_result_identity")String resultIdentity,
                                             @RequestParam(value = "atlas_data_result_persist_disk",required = false,defaultValue = "false")boolean persistDisk,
                                             @RequestParam(value = "atlas_data_result_persist_url",required = false)String persistUrl,
                                             @RequestParam(value = "taskid",defaultValue = "",required = false)String taskId,
                                             @RequestParam(value = "jobid",defaultValue = "",required = false)String jobId,
                                             Map<String,String> paramMaps
                                          ){
        // Reassigning the parameter is the only way the reworked id reaches commonProcess. An
        // entry for taskid in paramMaps, if there is one, is not changed by this step, since only
        // the string is passed.
        taskId = TaskUtils.removeDelimiter(taskId);
        // Same six keys as in every handler; connectedField is not among them.
        MapUtils.filterKeys(paramMaps,Arrays.asList(new String[]{
                "atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"
        }));
        // connectedGraphProcessName selects the algorithm, and the final string is this
        // algorithm's completion message.
        return graphAnalysisServer.commonProcess(
                baseIdentity,  constants.connectedGraphProcessName(),
                paramMaps,
                resultIdentity,persistDisk,
                persistUrl,taskId,jobId,"完成计算最大连通子图");
    }

    /**
     * Label propagation endpoint. atlas_process_lpa_max_iter is bound with a default of 30, but
     * the Swagger entry shows no default, so that value is visible only in the binding.
     */
    @ApiOperation(value = "标签传播算法")
    @ApiImplicitParams(
            {
                    // Required inputs are the base layer, the label field and the result layer.
                    // Everything else has a binding default or may be absent; when persist_url is
                    // omitted, persistUrl arrives as null.
                    @ApiImplicitParam(name = "atlas_data_base_identity",value = "设置基础图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_process_lpa_label_field",value = "设置标签字段",required = true),
                    @ApiImplicitParam(name = "atlas_process_lpa_max_iter",value = "设置最大迭代次数"),

                    @ApiImplicitParam(name = "atlas_data_result_identity",value = "设置结果图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_data_result_persist_disk",value = "是否持久化存储"),
                    @ApiImplicitParam(name = "atlas_data_result_persist_url",value = "持久化存储url"),

                    @ApiImplicitParam(name = "atlas_storage_write_is_append",value = "是否追加写入"),

                    @ApiImplicitParam(name = "taskid",defaultValue = "",value = "作业id"),
                    @ApiImplicitParam(name = "jobid",defaultValue = "",value = "任务项id"),

            }
    )
    @AsyncDeal
    @RequestMapping(value = "/label-propagation",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json")
    public Map<String,Object> labelPropagation(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                               @RequestParam("atlas_process_lpa_label_field") String labelField,
                                               @RequestParam(value = "atlas_process_lpa_max_iter",required = false,defaultValue = "30")Integer maxIter,
                                               @RequestParam("atlas_data_result_identity")String resultIdentity,
                                               @RequestParam(value = "atlas_data_result_persist_disk",required = false,defaultValue = "false")boolean persistDisk,
                                               @RequestParam(value = "atlas_data_result_persist_url",required = false)String persistUrl,
                                               @RequestParam(value = "taskid",defaultValue = "",required = false)String taskId,
                                               @RequestParam(value = "jobid",defaultValue = "",required = false)String jobId,
                                               Map<String,String> paramMaps
    ){
        // Empty when the caller sends no taskid; the reworked string is what commonProcess
        // receives.
        taskId = TaskUtils.removeDelimiter(taskId);
        // Neither labelField nor maxIter is in the key list; only the shared layer, persistence
        // and id keys are named.
        MapUtils.filterKeys(paramMaps,Arrays.asList(new String[]{
                "atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"
        }));
        // labelPropagationProcessName picks the algorithm; everything else matches the other
        // handlers, so the endpoints are told apart only by this name and the message.
        return graphAnalysisServer.commonProcess(
                baseIdentity,  constants.labelPropagationProcessName(),
                paramMaps,
                resultIdentity,persistDisk,
                persistUrl,taskId,jobId,"完成标签传播算法!");
    }

    /**
     * PageRank endpoint; it needs both a rank field and a weight field. Like label propagation, it
     * binds max_iter with a default of 30 that the Swagger entry does not show.
     */
    @ApiOperation(value = "网页排名算法")
    @ApiImplicitParams(
            {
                    // Four documented parameters are required, and the persistence parameters and
                    // ids are optional. jobid defaults to the empty string and is forwarded as is.
                    @ApiImplicitParam(name = "atlas_data_base_identity",value = "设置基础图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_process_pagerank_rank_field",value = "设置排名字段",required = true),
                    @ApiImplicitParam(name = "atlas_process_pagerank_weight_field",value = "设置权重字段",required = true),
                    @ApiImplicitParam(name = "atlas_process_pagerank_max_iter",value = "设置最大迭代次数"),

                    @ApiImplicitParam(name = "atlas_data_result_identity",value = "设置结果图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_data_result_persist_disk",value = "是否持久化存储"),
                    @ApiImplicitParam(name = "atlas_data_result_persist_url",value = "持久化存储url"),

                    @ApiImplicitParam(name = "atlas_storage_write_is_append",value = "是否追加写入"),

                    @ApiImplicitParam(name = "taskid",defaultValue = "",value = "作业id"),
                    @ApiImplicitParam(name = "jobid",defaultValue = "",value = "任务项id"),

            }
    )
    @AsyncDeal
    @RequestMapping(value = "/page-rank",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json")
    public Map<String,Object> pageRank(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                       @RequestParam("atlas_process_pagerank_rank_field") String rankField,
                                       @RequestParam("atlas_process_pagerank_weight_field") String weightField,
                                       @RequestParam(value = "atlas_process_pagerank_max_iter",required = false,defaultValue = "30")Integer maxIter,
                                       @RequestParam("atlas_data_result_identity")String resultIdentity,
                                       @RequestParam(value = "atlas_data_result_persist_disk",required = false,defaultValue = "false")boolean persistDisk,
                                       @RequestParam(value = "atlas_data_result_persist_url",required = false)String persistUrl,
                                       @RequestParam(value = "taskid",defaultValue = "",required = false)String taskId,
                                       @RequestParam(value = "jobid",defaultValue = "",required = false)String jobId,
                                       Map<String,String> paramMaps
    ){
        // The task id is reworked first so that commonProcess receives the processed id.
        taskId = TaskUtils.removeDelimiter(taskId);
        // Same fixed six-key list; the rank and weight field names are not part of it.
        MapUtils.filterKeys(paramMaps,Arrays.asList(new String[]{
                "atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"
        }));
        // pageRankProcessName selects the algorithm, and a completion message of its own is the
        // last argument.
        return graphAnalysisServer.commonProcess(
                baseIdentity,  constants.pageRankProcessName(),
                paramMaps,
                resultIdentity,persistDisk,
                persistUrl,taskId,jobId,"完成网页排名算法!");
    }

    /**
     * Triangle-count endpoint, the last of the five; it takes a single algorithm field, the count
     * field, and no iteration limit.
     */
    @ApiOperation(value = "计数三角形")
    @ApiImplicitParams(
            {
                    // A missing base layer, count field or result layer makes Spring reject the
                    // request, since their bindings are required.
                    @ApiImplicitParam(name = "atlas_data_base_identity",value = "设置基础图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_process_triangle_count_field",value = "设置计数字段",required = true),

                    @ApiImplicitParam(name = "atlas_data_result_identity",value = "设置结果图层标识",required = true),
                    @ApiImplicitParam(name = "atlas_data_result_persist_disk",value = "是否持久化存储"),
                    @ApiImplicitParam(name = "atlas_data_result_persist_url",value = "持久化存储url"),

                    @ApiImplicitParam(name = "atlas_storage_write_is_append",value = "是否追加写入"),

                    @ApiImplicitParam(name = "taskid",defaultValue = "",value = "作业id"),
                    @ApiImplicitParam(name = "jobid",defaultValue = "",value = "任务项id"),

            }
    )
    @AsyncDeal
    @RequestMapping(value = "/triangle-count",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json")
    public Map<String,Object> triangleCount(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                            @RequestParam("atlas_process_triangle_count_field") String countField,
                                            @RequestParam("atlas_data_result_identity")String resultIdentity,
                                            @RequestParam(value = "atlas_data_result_persist_disk",required = false,defaultValue = "false")boolean persistDisk,
                                            @RequestParam(value = "atlas_data_result_persist_url",required = false)String persistUrl,
                                            @RequestParam(value = "taskid",defaultValue = "",required = false)String taskId,
                                            @RequestParam(value = "jobid",defaultValue = "",required = false)String jobId,
                                            Map<String,String> paramMaps
    ){
        // Same task-id rework as the other handlers; only taskId is reworked, not jobId.
        taskId = TaskUtils.removeDelimiter(taskId);
        // Identical key list; extending it means editing all five copies.
        MapUtils.filterKeys(paramMaps,Arrays.asList(new String[]{
                "atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"
        }));
        // triangleCountProcessName selects the algorithm, and the map from commonProcess is
        // returned unchanged.
        return graphAnalysisServer.commonProcess(
                baseIdentity,  constants.triangleCountProcessName(),
                paramMaps,
                resultIdentity,persistDisk,
                persistUrl,taskId,jobId,"完成计数三角形算法!");
    }
}
