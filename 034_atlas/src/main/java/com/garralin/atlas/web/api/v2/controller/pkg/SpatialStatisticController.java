/*
 * Exposes a REST endpoint that takes a SQL expression and up to two layer identities with optional
 * SQL suffixes, plus result-layer and persistence options. It hands them to
 * SpatialStatisticServer.sqlProcess and returns that map as JSON. Before delegating, the task id
 * goes through TaskUtils.removeDelimiter and the extra parameter map through MapUtils.filterKeys,
 * while the job id passes unchanged. Requests are accepted from any origin.
 */
package com.garralin.atlas.web.api.v2.controller.pkg;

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
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "空间统计组合算子",tags = "空间统计组合算子")
@RequestMapping("/api/v2/package/statistic")
@RestController
@CrossOrigin(origins = {"*"})
public class SpatialStatisticController {

    // Field-injected service that does all the work; this controller only binds request parameters
    // and delegates to it.
    @Autowired
    private SpatialStatisticServer spatialStatisticServer;

    @ApiOperation("SQL查询")
    @ApiImplicitParams({
            // These Swagger entries only document the parameters; binding comes from the
            // @RequestParam annotations. Those annotations also require atlas_data_base_identity
            // and atlas_data_result_identity, although only the SQL expression is documented as
            // required, so omitting either fails the request before the method runs.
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
    @RequestMapping(value = "/sql", method = {RequestMethod.GET, RequestMethod.POST}, produces = MediaType.APPLICATION_JSON_VALUE)
    @AsyncDeal
    public Map<String, Object> sqlProcess(@RequestParam(value = "atlas_data_base_identity") String baseIdentity,
                                          @RequestParam(value = "atlas_data_base_suffix", required = false) String baseSuffix,
                                          @RequestParam(value = "atlas_data_other_identity", required = false) String otherIdentity,
                                          @RequestParam(value = "atlas_data_other_suffix", required = false) String otherSuffix,
                                          @RequestParam(value = "atlas_process_run_sql_expression") String sqlExpression,
                                          @RequestParam(value = "atlas_data_result_identity") String resultIdentity,
                                          @RequestParam(value = "atlas_data_result_persist_disk", required = false, defaultValue = "false") boolean persistDisk,
                                          @RequestParam(value = "atlas_data_result_persist_url", required = false) String persistUrl,
                                          @RequestParam(value = "taskid", defaultValue = "", required = false) String taskId,
                                          @RequestParam(value = "jobid", defaultValue = "", required = false) String jobId,
                                          Map<String, String> paramMaps
    ) {
        // Only the normalised task id is forwarded; jobId is passed as received and is empty when
        // the parameter is absent.
        String nTaskId = TaskUtils.removeDelimiter(taskId);
        // The filter list uses dotted spellings of the underscore parameter names above, plus
        // taskid and jobid. The call's result is discarded, so any effect reaches the service only
        // through paramMaps itself.
        MapUtils.filterKeys(paramMaps, Arrays.asList(new String[]{"atlas.data.base.identity","atlas.data.base.suffix",
                "atlas.data.other.identity", "atlas.data.other.suffix", "atlas.data.result.identity",
                "atlas.data.result.persist.disk", "atlas.data.result.persist.url", "taskid", "jobid"}));
        // Argument order differs from this method's parameter list: paramMaps sits between
        // otherSuffix and resultIdentity, so a change to either signature must keep the positions
        // aligned.
        return spatialStatisticServer.sqlProcess(baseIdentity, baseSuffix, otherIdentity, otherSuffix, paramMaps, resultIdentity, persistDisk, persistUrl, nTaskId, jobId);
    }

}
