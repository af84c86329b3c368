/*
 * Exposes spatial statistics operations over HTTP under /api/v2/package/statistic. Each endpoint
 * accepts GET or POST from any origin and returns, as JSON, the map that SpatialStatisticServer
 * builds. Every handler follows the same path: it binds the request parameters, normalises taskid
 * with TaskUtils.removeDelimiter, passes the shared paramMaps to MapUtils.filterKeys with a list
 * of keys, writes any fixed settings into paramMaps, and then delegates to one service method. The
 * three area endpoints share calculateProcess and differ only in the calculate-target entry they
 * write. The two grid endpoints share gridStatistic and differ only in the split mode. The two
 * injected beans are the only fields, and handlers only read them.
 */
package com.garralin.atlas.web.api.v2.controller.pkg;

import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.job.AsyncDeal;
import com.garralin.atlas.web.api.v2.service.pkg.SpatialStatisticServer;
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
 * 空间统计组合算子Controller
 */
@Api(value = "空间统计组合算子", tags = {"空间统计组合算子"})
@RequestMapping("/api/v2/package/statistic")
@RestController
@CrossOrigin(origins = "*")
public class SpatialStatisticController {

    // Service that does the actual work; each handler ends by returning, unchanged, the map that
    // one of its methods produces.
    @Autowired
    private SpatialStatisticServer spatialStatisticServer;

    // Supplies the paramMaps keys and values used below: calculate target, area targets, grid
    // split mode and the by-column property field. Some grid keys are still written as string
    // literals instead of coming from here.
    @Autowired
    private Constants constants;

    // Planar area calculation. It forwards the base and result identities, the persistence
    // settings, the normalised task id and the job id to calculateProcess, and marks paramMaps
    // with the st-area target. That target value is the only fixed setting that sets this handler
    // apart from the geodesic and projected area handlers.
    @ApiOperation("面积计算")
    @ApiImplicitParams({
            // This Swagger metadata only documents the endpoint. Binding is decided by the
            // @RequestParam annotations on the method: persist_disk becomes false when omitted,
            // persist_url may be absent and then binds as null, and taskid and jobid default to
            // the empty string.
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_calculate_new_name", value = "设置计算后的新字段名称"),
            @ApiImplicitParam(name = "atlas_process_calculate_is_new", value = "设置计算后的字段是否为新增字段"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/vector/st_area", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> stAreaProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                @RequestParam("atlas_process_calculate_new_name") String calculateName,
                                                @RequestParam("atlas_process_calculate_is_new") String isNewField,
                                                @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                Map<String, String> paramMaps) {
        // The task id goes through TaskUtils.removeDelimiter, and only the result, nTaskId,
        // reaches the service; jobId is forwarded as received. The key list given to filterKeys
        // just below names, in dotted form, exactly the values this method forwards as separate
        // arguments: base identity, result identity, the two persistence settings, taskid and
        // jobid. Each key is the request parameter name with underscores turned into dots, e.g.
        // atlas_data_base_identity becomes atlas.data.base.identity.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // The target entry is written after filterKeys has run, so nothing the filtering does to
        // paramMaps can drop or alter it. Because of this put, paramMaps must be a mutable map.
        paramMaps.put(constants.calculateTarget(), constants.calculateTargetStArea());
        // calculateProcess receives the identities, persistence settings and task/job ids as
        // separate arguments, and everything else, including the area target, through paramMaps.
        return spatialStatisticServer.calculateProcess(baseIdentity, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Ellipsoidal area calculation. The flow is the same as stAreaProcess, except that the
    // ellipsoid parameter is required for binding and the target written into paramMaps is the
    // geodesic-area value.
    @ApiOperation("椭球面积计算")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_calculate_new_name", value = "设置计算后的新字段名称"),
            @ApiImplicitParam(name = "atlas_process_calculate_is_new", value = "设置计算后的字段是否为新增字段"),
            @ApiImplicitParam(name = "atlas_process_calculate_params", value = "设置计算椭球坐标系"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/vector/geodesic_area", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> geodesicAreaProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                             @RequestParam("atlas_process_calculate_new_name") String geodesicArea,
                                             @RequestParam("atlas_process_calculate_is_new") String isNewField,
                                             @RequestParam("atlas_process_calculate_params") String targetEllipsoidal,
                                             @RequestParam("atlas_data_result_identity") String resultIdentity,
                                             @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                             @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                             @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                             @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                             Map<String, String> paramMaps) {
        // The normalisation and filter key list match stAreaProcess, because this handler forwards
        // the same separate arguments in the same order.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // The geodesic-area target is written last, after filtering, as in the other two area
        // handlers.
        paramMaps.put(constants.calculateTarget(), constants.calculateTargetGeodesicArea());
        // All three area endpoints call this same service method with the same argument layout.
        // The target entry in paramMaps is the only fixed value that differs between them.
        return spatialStatisticServer.calculateProcess(baseIdentity, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Projected area calculation. Unlike the geodesic handler, the ellipsoid parameter is optional
    // here and binds as null when absent. The zone parameter binds to an Integer that becomes 3
    // when omitted. A zone value that is not an integer fails Spring's type conversion before the
    // method body runs.
    @ApiOperation("投影面积计算")
    @ApiImplicitParams({
            // The zone documented here as 3 or 6 degrees is not range-checked in this controller;
            // any integer binds.
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_calculate_new_name", value = "设置计算后的新字段名称"),
            @ApiImplicitParam(name = "atlas_process_calculate_is_new", value = "设置计算后的字段是否为新增字段"),
            @ApiImplicitParam(name = "atlas_process_calculate_params", value = "设置计算投影面积"),
            @ApiImplicitParam(name = "atlas_process_calculate_zone", value = "设置3度或6度投影带"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识", required = true),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/vector/project_area", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> projectAreaProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                   @RequestParam("atlas_process_calculate_new_name") String geodesicArea,
                                                   @RequestParam("atlas_process_calculate_is_new") String isNewField,
                                                   @RequestParam(value = "atlas_process_calculate_params", required = false) String targetEllipsoidal,
                                                   @RequestParam(value = "atlas_process_calculate_zone", required = false, defaultValue = "3") Integer zone,
                                                   @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                   @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                   @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                   @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                   @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                   Map<String, String> paramMaps) {
        // Same task-id normalisation and the same six filter keys as the other area handlers,
        // since the forwarded arguments are identical.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // Writes the projected-area target after filtering, following the same ordering rule as
        // stAreaProcess.
        paramMaps.put(constants.calculateTarget(), constants.calculateTargetProjectArea());
        // Same service call as the other area handlers; only the target entry written above
        // differs.
        return spatialStatisticServer.calculateProcess(baseIdentity, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Attribute statistics. The filter SQL, statistic type and calculate fields are required for
    // binding, and the group fields are optional. The filter SQL is the one value here that is
    // forwarded as its own argument besides the usual identities and task settings.
    @ApiOperation("属性统计")
    @ApiImplicitParams({
            // The SQL filter documented here is marked required, and the @RequestParam below
            // agrees, so a request without it is rejected before the method runs.
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_filter_sql", value = "设置基础图层筛选信息", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_group_fields", value = "设置分组字段"),
            @ApiImplicitParam(name = "atlas_process_statistic_type", value = "设置统计类型", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_calculate_fields", value = "设置统计字段", required = true),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/groupby", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> groupByProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                             @RequestParam("atlas_process_filter_sql") String filterSql,
                                             @RequestParam(value = "atlas_process_statistic_group_fields", required = false) String groupFields,
                                             @RequestParam("atlas_process_statistic_type") String statisticType,
                                             @RequestParam("atlas_process_statistic_calculate_fields") String calculateFields,
                                             @RequestParam("atlas_data_result_identity") String resultIdentity,
                                             @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                             @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                             @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                             @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                             Map<String, String> paramMaps) {
        // The filter list gains atlas.process.filter.sql because filterSql is forwarded separately
        // to groupByProcess. This keeps the rule that the list names exactly the separately passed
        // values.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.process.filter.sql",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // groupByProcess takes filterSql between the base identity and paramMaps; the remaining
        // arguments follow the same order as the area calls.
        return spatialStatisticServer.groupByProcess(baseIdentity, filterSql, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Row-to-column transpose keyed by a property field. Unlike groupByProcess, the filter SQL is
    // optional here, so filterSql reaches the service as null when the request omits it. The row,
    // column and value fields are required, and the row map is optional.
    @ApiOperation("行转列")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_filter_sql", value = "属性筛选表达式"),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_property_field", value = "行转置字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_col_property_field", value = "分组字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_value_field", value = "行转置的值字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_map", value = "转置参数"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/bycol", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> byDictProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                   @RequestParam(value = "atlas_process_filter_sql", required = false) String filterSql,
                                                   @RequestParam("atlas_process_statistic_bycol_row_property_field") String rowPropertyField,
                                                   @RequestParam("atlas_process_statistic_bycol_col_property_field") String colPropertyField,
                                                   @RequestParam("atlas_process_statistic_bycol_value_field") String valueField,
                                                   @RequestParam(value = "atlas_process_statistic_bycol_row_map", required = false) String rowMap,
                                                   @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                   @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                   @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                   @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                   @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                   Map<String, String> paramMaps) {
        // The filter key list is the same as in groupByProcess, since this handler forwards the
        // same separate arguments, filterSql included.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.process.filter.sql",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // byDictProcess has the same argument layout as groupByProcess: identity, filter,
        // paramMaps, then result, persistence and task/job values.
        return spatialStatisticServer.byDictProcess(baseIdentity, filterSql, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Row-to-column transpose grouped by a second layer. The other layer identity is required.
    // Unlike byDictProcess, this handler forwards the row property field and the value field as
    // arguments of their own, and takes no column property field.
    @ApiOperation("行转列（空间分组）")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_filter_sql", value = "属性筛选表达式"),
            @ApiImplicitParam(name = "atlas_data_other_identity", value = "设置空间分组图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_property_field", value = "行转置字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_value_field", value = "行转置的值字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_map", value = "转置参数"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/byshape", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> byShapeProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                   @RequestParam(value = "atlas_process_filter_sql", required = false) String filterSql,
                                                   @RequestParam("atlas_data_other_identity") String staticIdentity,
                                                   @RequestParam("atlas_process_statistic_bycol_row_property_field") String rowPropertyField,
                                                   @RequestParam("atlas_process_statistic_bycol_value_field") String valueField,
                                                   @RequestParam(value = "atlas_process_statistic_bycol_row_map", required = false) String rowMap,
                                                   @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                   @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                   @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                   @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                   @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                   Map<String, String> paramMaps) {
        // The list adds atlas.data.other.identity because the second layer identity is forwarded
        // separately as staticIdentity. The row property and value field names do not appear in
        // it.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.process.filter.sql",
                        "atlas.data.other.identity",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // Argument order matters: base identity, filter, other-layer identity, row property field,
        // value field, then paramMaps and the usual result and task arguments. Swapping the two
        // field strings would still compile, because both are String.
        return spatialStatisticServer.byShapeProcess(baseIdentity, filterSql, staticIdentity, rowPropertyField, valueField, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // GeoSot grid statistics. It binds the grid level, code field, area field and statistic field
    // as required strings. It also binds a Boolean that says whether to keep grid shapes, and that
    // Boolean is true when omitted. Before gridStatistic is called, the request is rewritten into
    // by-column statistic settings in paramMaps.
    @ApiOperation("GeoSot网格统计")
    @ApiImplicitParams({
            // The defaultValue "true" shown for save_shape in this metadata matches the
            // @RequestParam default below, so leaving it out keeps the grid shapes flag on.
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_code_param", value = "GeoSot网格层级", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_code_field", value = "GeoSot编码字段", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_recompute_fields", value = "面积字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_property_field", value = "统计字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_map", value = "值域映射字典"),
            @ApiImplicitParam(name = "atlas_process_geosot_save_shape", value = "是否保留网格图形", defaultValue = "true"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/geosot", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> geosotProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                  @RequestParam("atlas_process_grid_split_code_param") String codeParam,
                                                  @RequestParam("atlas_process_grid_split_code_field") String codeField,
                                                  @RequestParam("atlas_process_grid_split_recompute_fields") String recomputFields,
                                                  @RequestParam("atlas_process_statistic_bycol_row_property_field") String staticField,
                                                  @RequestParam(value = "atlas_process_statistic_bycol_row_map", required = false) String valueSpace,
                                                  @RequestParam(value = "atlas_process_geosot_save_shape", defaultValue = "true", required = false) Boolean saveShape,
                                                  @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                  @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                  @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                  @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                  @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                  Map<String, String> paramMaps) {
        // Normalises the task id as in the other handlers. This endpoint takes no filter SQL, so
        // no filter key appears below.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // atlas.process.geosot.save.shape is listed because saveShape is forwarded separately; the
        // other keys are the usual identity, persistence and task/job keys.
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.process.geosot.save.shape",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // The split mode is the literal string "1" here, while gwGridProcess writes
        // constants.gridSplitDistinct(). This entry is the only fixed setting that separates the
        // two grid endpoints.
        paramMaps.put(constants.gridSplitMode(), "1");
        // The by-column property field entry receives codeField, the grid code field named in the
        // request. If the request names "gcode" as the code field, the entry holds "gcode".
        paramMaps.put(constants.staticByColPropertyField(), codeField);
        // The by-column value field entry is written under a literal key and takes the recompute
        // field value from the request. Because the key is spelled out here, a change to the key
        // name in Constants would not reach this line.
        paramMaps.put("atlas.process.statistic.bycol.value.field", recomputFields);
        // The add-statistic flag is stored as the text "true", like every value in paramMaps,
        // which holds only strings.
        paramMaps.put("atlas.process.statistic.bycol.add.statistic", "true");

        // gridStatistic receives saveShape as its own argument between the base identity and
        // paramMaps. When the request omits it, the value is Boolean.TRUE from the binding
        // default.
        return spatialStatisticServer.gridStatistic(baseIdentity, saveShape, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Equal-interval grid statistics. It takes the same parameters as geosotProcess, with the code
    // parameter describing the grid spacing, and produces the same paramMaps entries apart from
    // the split mode.
    @ApiOperation("等分网格统计")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_code_param", value = "等分网格间距", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_code_field", value = "网格编码字段", required = true),
            @ApiImplicitParam(name = "atlas_process_grid_split_recompute_fields", value = "面积字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_property_field", value = "统计字段", required = true),
            @ApiImplicitParam(name = "atlas_process_statistic_bycol_row_map", value = "值域映射字典"),
            @ApiImplicitParam(name = "atlas_process_geosot_save_shape", value = "是否保留网格图形", defaultValue = "true"),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/gwgrid", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> gwGridProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                  @RequestParam("atlas_process_grid_split_code_param") String codeParam,
                                                  @RequestParam("atlas_process_grid_split_code_field") String codeField,
                                                  @RequestParam("atlas_process_grid_split_recompute_fields") String recomputFields,
                                                  @RequestParam("atlas_process_statistic_bycol_row_property_field") String staticField,
                                                  @RequestParam(value = "atlas_process_statistic_bycol_row_map", required = false) String valueSpace,
                                                  @RequestParam(value = "atlas_process_geosot_save_shape", defaultValue = "true", required = false) Boolean saveShape,
                                                  @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                  @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                  @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                  @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                  @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                  Map<String, String> paramMaps) {
        // Same task-id normalisation as the other handlers.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // The key list is identical to geosotProcess, since both forward saveShape and the same
        // identity, persistence and task arguments.
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.process.geosot.save.shape",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // String.valueOf converts whatever gridSplitDistinct returns into text, because paramMaps
        // holds only strings.
        paramMaps.put(constants.gridSplitMode(), String.valueOf(constants.gridSplitDistinct()));
        // This entry and the next two are identical to geosotProcess: code field as the by-column
        // property field, recompute fields as the value field, and the add-statistic flag set to
        // "true".
        paramMaps.put(constants.staticByColPropertyField(), codeField);
        paramMaps.put("atlas.process.statistic.bycol.value.field", recomputFields);
        paramMaps.put("atlas.process.statistic.bycol.add.statistic", "true");

        // Same service method and argument order as geosotProcess; only the split-mode entry
        // written above differs.
        return spatialStatisticServer.gridStatistic(baseIdentity, saveShape, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // SQL query over up to two layers. The expression is required. The second layer identity and
    // both suffixes are optional and arrive as null when absent. The base identity is still
    // required for binding.
    @ApiOperation("SQL查询")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置图层1标识"),
            @ApiImplicitParam(name = "atlas_data_base_suffix", value = "设置SQL语句中图层1额外的后缀"),
            @ApiImplicitParam(name = "atlas_data_other_identity", value = "设置图层2标识"),
            @ApiImplicitParam(name = "atlas_data_other_suffix", value = "设置SQL语句中图层2额外的后缀"),
            @ApiImplicitParam(name = "atlas_process_run_sql_expression", value = "设置Sql表达式", required = true),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/sql", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> sqlProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                          @RequestParam(value = "atlas_data_base_suffix", required = false) String baseSuffix,
                                          @RequestParam(value = "atlas_data_other_identity", required = false) String otherIdentity,
                                          @RequestParam(value = "atlas_data_other_suffix", required = false) String otherSuffix,
                                          @RequestParam("atlas_process_run_sql_expression") String sqlExpression,
                                          @RequestParam("atlas_data_result_identity") String resultIdentity,
                                          @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                          @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                          @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                          @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                          Map<String, String> paramMaps) {
        // The filter list here is the longest: it names both identities and both suffixes next to
        // the usual result and task keys, because all four values are passed separately to
        // sqlProcess.
        String nTaskId = TaskUtils.removeDelimiter(taskId);

        //参数处理
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.data.base.suffix",
                        "atlas.data.other.identity",
                        "atlas.data.other.suffix",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // sqlProcess receives the two identities, each followed by its suffix, then paramMaps,
        // then the result, persistence and task/job arguments.
        return spatialStatisticServer.sqlProcess(baseIdentity, baseSuffix, otherIdentity, otherSuffix, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

    // Adjustment. It requires the base identity plus four names or settings: unique id field,
    // control area, recomputed area and digits to keep. All four are bound as plain strings, and
    // the digit count is not parsed or range-checked in this controller.
    @ApiOperation("平差")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "atlas_data_base_identity", value = "设置基础图层标识", required = true),
            @ApiImplicitParam(name = "atlas_process_balance_diff_oid_field", value = "平差唯一标识", required = true),
            @ApiImplicitParam(name = "atlas_process_balance_diff_standard_area", value = "控制面积", required = true),
            @ApiImplicitParam(name = "atlas_process_balance_diff_recompute_area", value = "重算面积", required = true),
            @ApiImplicitParam(name = "atlas_process_balance_diff_round_digits", value = "保留位数", required = true),
            @ApiImplicitParam(name = "atlas_data_result_identity", value = "设置结果图层标识"),
            @ApiImplicitParam(name = "atlas_data_result_persist_disk", value = "是否持久化存储"),
            @ApiImplicitParam(name = "atlas_data_result_persist_url", value = "持久化存储url"),
            @ApiImplicitParam(name = "taskid", defaultValue = "", value = "作业id"),
            @ApiImplicitParam(name = "jobid", defaultValue = "", value = "任务项id")
    })
    @RequestMapping(value = "/balance_diff", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @AsyncDeal
    public Map<String, Object> balanceDiffProcess(@RequestParam("atlas_data_base_identity") String baseIdentity,
                                                @RequestParam("atlas_process_balance_diff_oid_field") String oidField,
                                                @RequestParam("atlas_process_balance_diff_standard_area") String standardArea,
                                                @RequestParam("atlas_process_balance_diff_recompute_area") String recomputeArea,
                                                @RequestParam("atlas_process_balance_diff_round_digits") String roundDigits,
                                                @RequestParam("atlas_data_result_identity") String resultIdentity,
                                                @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                                @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                                @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                                @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                                Map<String, String> paramMaps) {
        // Normalises the task id before the filter step, as every handler here does.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // The same six keys as the area handlers, since this handler forwards only identities,
        // persistence settings and task/job ids separately.
        MapUtils.filterKeys(paramMaps,
                Arrays.asList("atlas.data.base.identity",
                        "atlas.data.result.identity",
                        "atlas.data.result.persist.disk",
                        "atlas.data.result.persist.url",
                        "taskid",
                        "jobid"));
        // balanceDiffProcess uses the same argument layout as calculateProcess, with no fixed
        // setting written into paramMaps beforehand.
        return spatialStatisticServer.balanceDiffProcess(baseIdentity, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }
}
