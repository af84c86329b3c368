/*
 * Exposes five graph analysis operations (shortest path search, connected subgraph, label
 * propagation, page rank and triangle counting) as HTTP endpoints under one base path. Each
 * endpoint accepts GET or POST, is open to cross-origin calls from any origin, and returns a JSON
 * map. Every handler follows the same three steps: it normalises the task id with TaskUtils,
 * passes the raw parameter map and a fixed list of shared keys to MapUtils.filterKeys, then
 * delegates to GraphAnalysisServer.commonProcess. Between handlers, only the process name and the
 * completion message differ. The controller keeps no state of its own besides the injected
 * service.
 */
package com.garralin.atlas.web.api.v2.controller.pkg;

import com.garralin.atlas.process.graph.common.bfs.BFSProcess$;
import com.garralin.atlas.process.graph.common.components.ConnectedGraphProcess$;
import com.garralin.atlas.process.graph.common.lpa.LabelPropagationProcess$;
import com.garralin.atlas.process.graph.common.pageRank.PageRankProcess$;
import com.garralin.atlas.process.graph.common.triangleCount.TriangleCountProcess$;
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
 * 图谱分析组合算子
 */
@Api(value = "图谱分析组合算子",tags = "图谱分析组合算子")
@RequestMapping("/api/v2/package/analysis/graph")
@RestController
@CrossOrigin(origins = "*")
public class GraphAnalysisController {
    /**
     * Spring injects one shared service instance, which all five handlers use. Each returned map
     * comes straight from its commonProcess call, so the response shape is decided in the service,
     * not here.
     */
    @Autowired
    private GraphAnalysisServer graphAnalysisServer;

    @ApiOperation(value = "单源最短路径")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_bfs_source_filter", value = "设置源节点筛选条件", required = true),
            @ApiImplicitParam(name = "atlas_process_bfs_target_filter", value = "设置目标节点筛选条件", required = true),

            @ApiImplicitParam(name = "atlas_process_bfs_edge_filter", value = "设置边筛选条件"),
            @ApiImplicitParam(name = "atlas_process_bfs_max_path", defaultValue = "10", value = "设置返回路径最多数量"),
            @ApiImplicitParam(name = "atlas_process_bfs_edge_new_class", value = "新增边标识"),

            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "atlas_storage_write_is_append", value = "是否追加写入"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/bfs", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> bfs(@RequestParam("atlas_data_base_identity") String baseIdentity,

                                              @RequestParam("atlas_process_bfs_source_filter") String sourceFilter,
                                              @RequestParam("atlas_process_bfs_target_filter") String targetFilter,
                                              @RequestParam(value = "atlas_process_bfs_edge_filter", required = false) String edgeFilter,
                                              @RequestParam(value = "atlas_process_bfs_max_path", required = false, defaultValue = "10") Integer maxPath,
                                              @RequestParam(value = "atlas_process_bfs_edge_new_class", required = false) String edgeNewClass,

                                              @RequestParam("atlas_data_result_identity") String resultIdentity,
                                              @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                              @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                              @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                              @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                              Map<String, String> paramMaps) {
        // The task id defaults to "" when absent, so removeDelimiter always receives a non-null
        // string from this binding. Its result, not the raw value, is what reaches the service.
        // The job id is passed on untouched.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // 处理map参数
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"));
        // The BFS object's NAME() is the only argument, apart from the message, that tells this
        // call apart from the other four handlers. The source, target and edge filters, the max
        // path and the new edge class are bound as method parameters but are not among the
        // arguments. filterKeys runs first, so the service receives paramMaps as that call leaves
        // it.
        return graphAnalysisServer.commonProcess(baseIdentity,
                BFSProcess$.MODULE$.NAME(),
                paramMaps,
                resultIdentity,
                persistDisk,
                persistUrl,
                nTaskId,
                jobId,
                "完成计算单源最短路径");
    }

    /**
     * Same endpoint shape as the BFS handler, with a single required algorithm setting for the
     * connected field. Base and result identities are required, while persist flag, persist URL,
     * task id and job id are optional. An absent persist flag binds as false.
     */
    @ApiOperation(value = "最大连通子图")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_graph_connected_field", value = "设置连通分量字段", required = true),

            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "atlas_storage_write_is_append", value = "是否追加写入"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/connected-graph", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> connectedGraph(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                              @RequestParam("atlas_process_graph_connected_field") String connectedField,
                                              @RequestParam("atlas_data_result_identity") String resultIdentity,
                                              @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                              @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                              @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                              @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                              Map<String, String> paramMaps) {
        // Normalises the task id in the same way as the other handlers, so every endpoint hands
        // the service a task id in one shared form. An omitted taskid arrives here as "", not
        // null.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // 处理map参数
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"));
        // The dotted key list matches the one in every other handler: base identity, result
        // identity, the two persist settings, task id and job id. The connected field itself is
        // bound as a parameter but is not passed to commonProcess. Only the process name and the
        // completion message change compared with the BFS call.
        return graphAnalysisServer.commonProcess(baseIdentity,
                ConnectedGraphProcess$.MODULE$.NAME(),
                paramMaps,
                resultIdentity,
                persistDisk,
                persistUrl,
                nTaskId,
                jobId,
                "完成计算最大连通子图");
    }

    /**
     * The max iteration count has no default in the Swagger list, but the binding below supplies
     * 30 when it is absent. For example, a request that omits it gets maxIter 30, and one that
     * sends 5 gets 5. The label field and both layer identities are required.
     */
    @ApiOperation(value = "标签传播算法")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_lpa_label_field", value = "设置标签字段", required = true),
            @ApiImplicitParam(name = "atlas_process_lpa_max_iter", value = "设置最大迭代次数"),

            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "atlas_storage_write_is_append", value = "是否追加写入"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/label-propagation", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> labelPropagation(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                @RequestParam("atlas_process_lpa_label_field") String labelField,
                                                @RequestParam(value = "atlas_process_lpa_max_iter", required = false, defaultValue = "30") Integer maxIter,
                                                @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                Map<String, String> paramMaps) {
        // Runs before the map filtering and the service call, as in every handler. The order of
        // these two steps does not matter to each other, since they touch different values.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // 处理map参数
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"));
        // The label field and maxIter are bound but are not among the arguments. The call itself
        // differs from the others only in the Scala object whose NAME() is passed and in the
        // completion message returned through the service.
        return graphAnalysisServer.commonProcess(baseIdentity,
                LabelPropagationProcess$.MODULE$.NAME(),
                paramMaps,
                resultIdentity,
                persistDisk,
                persistUrl,
                nTaskId,
                jobId,
                "完成标签传播算法!");
    }

    /**
     * Needs both a rank field and a weight field, and both are required, so a request missing
     * either is rejected during binding. The max iteration count defaults to 30 when absent,
     * matching label propagation.
     */
    @ApiOperation(value = "网页排名算法")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_pagerank_rank_field", value = "设置排名字段", required = true),
            @ApiImplicitParam(name = "atlas_process_pagerank_weight_field", value = "设置权重字段", required = true),
            @ApiImplicitParam(name = "atlas_process_pagerank_max_iter", value = "设置最大迭代次数"),

            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "atlas_storage_write_is_append", value = "是否追加写入"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/page-rank", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> pageRank(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                        @RequestParam("atlas_process_pagerank_rank_field") String rankField,
                                        @RequestParam("atlas_process_pagerank_weight_field") String weightField,
                                        @RequestParam(value = "atlas_process_pagerank_max_iter", required = false, defaultValue = "30") Integer maxIter,
                                        @RequestParam("atlas_data_result_identity") String resultIdentity,
                                        @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                        @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                        @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                        @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                        Map<String, String> paramMaps) {
        // Task id normalisation repeats unchanged from the other handlers. A change to how task
        // ids are cleaned belongs in TaskUtils, so that all five endpoints stay consistent.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // 处理map参数
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"));
        // The rank field, weight field and maxIter are bound as parameters but are not passed
        // here. The service receives paramMaps after filterKeys, the page rank process name, and
        // the persistence and task settings shared by every endpoint.
        return graphAnalysisServer.commonProcess(baseIdentity,
                PageRankProcess$.MODULE$.NAME(),
                paramMaps,
                resultIdentity,
                persistDisk,
                persistUrl,
                nTaskId,
                jobId,
                "完成网页排名算法!");
    }

    @ApiOperation(value = "计数三角形")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_triangle_count_field", value = "设置计数字段", required = true),

            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "atlas_storage_write_is_append", value = "是否追加写入"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/triangle-count", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> triangleCount(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                             @RequestParam("atlas_process_triangle_count_field") String countField,
                                             @RequestParam("atlas_data_result_identity") String resultIdentity,
                                             @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                             @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                             @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                             @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                             Map<String, String> paramMaps) {
        // Same normalisation step as the other endpoints. Editing the shared key list in one
        // handler but not the others would let the endpoints pass differently shaped maps to the
        // service.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // 处理map参数
        MapUtils.filterKeys(paramMaps, Arrays.asList("atlas.data.base.identity",
                "atlas.data.result.identity",
                "atlas.data.result.persist.disk",
                "atlas.data.result.persist.url",
                "taskid",
                "jobid"));
        // The last handler follows the same pattern: the triangle count object's NAME() and a
        // completion message are the only arguments that differ. The count field is bound but not
        // passed, and the service's map is returned unchanged.
        return graphAnalysisServer.commonProcess(baseIdentity,
                TriangleCountProcess$.MODULE$.NAME(),
                paramMaps,
                resultIdentity,
                persistDisk,
                persistUrl,
                nTaskId,
                jobId,
                "完成计数三角形算法!");
    }

}
