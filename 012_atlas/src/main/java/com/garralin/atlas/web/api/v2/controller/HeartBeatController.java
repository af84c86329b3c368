/*
 * Provides two plain-string endpoints under /api/v2: one answers a liveness probe, and the other
 * signals the application to stop through a static field on AtlasWebSparkServer.
 */
package com.garralin.atlas.web.api.v2.controller;

import com.garralin.atlas.web.api.v2.AtlasWebSparkServer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "服务心跳接口", tags = "服务心跳")
@RestController
@RequestMapping("/api/v2")
@CrossOrigin(origins = "*")
public class HeartBeatController {

    @ApiOperation("判断服务是否存活")
    @GetMapping(value = "/", produces = "application/json")
    public String isAlive() {
        // A fixed string is returned without checking any other component, so a reply shows only
        // that this controller is answering requests.
        return "Server is Running!";
    }

    @ApiOperation("停止应用")
    @GetMapping(value = "/stop", produces = "application/json")
    public String stop() {
        // Only calls countDown on the static field and returns at once, so the reply is sent
        // before any shutdown that follows and does not confirm that the server has stopped.
        AtlasWebSparkServer.cdl.countDown();
        return "Server is Stop!";
    }

}
