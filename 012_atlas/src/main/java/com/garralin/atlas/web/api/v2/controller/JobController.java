/*
 * Exposes two GET endpoints under /api/v2/job that pass their query parameters straight to
 * AtlasServer and return its map as JSON. @ExceptionDeal turns an exception thrown inside a
 * handler into a failed response map.
 */
package com.garralin.atlas.web.api.v2.controller;

import com.garralin.atlas.web.api.v2.exception.ExceptionDeal;
import com.garralin.atlas.web.api.v2.service.AtlasServer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The result of an @AsyncDeal job by its jobid, and cancelling a task's job.
 */
@Api(value = "Atlas任务接口", tags = "任务接口")
@RestController
@RequestMapping("/api/v2/job")
@CrossOrigin(origins = "*")
public class JobController {

    @Autowired
    private AtlasServer atlasServer;

    @ApiOperation("获取任务结果")
    @GetMapping(value = "/result", produces = "application/json")
    @ExceptionDeal
    public Map<String, Object> jobResult(@RequestParam("jobid") String jobId) {
        // jobid is required; Spring rejects a request without it before this method runs.
        return atlasServer.jobResult(jobId);
    }

    @ApiOperation("停止任务")
    @GetMapping(value = "/cancel", produces = "application/json")
    @ExceptionDeal
    public Map<String, Object> cancelJob(@RequestParam("taskid") String taskId,
                                         @RequestParam(value = "jobid", required = false, defaultValue = "") String jobId) {
        // When jobid is omitted, an empty string reaches canceljob, not null.
        return atlasServer.canceljob(taskId, jobId);
    }
}
