/*
 * Exposes a liveness check: a GET on /api/v2/ from any origin gets back a fixed message, so a
 * caller can tell the service is up without touching any other state.
 */
package com.garralin.atlas.web.api.v2.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 服务心跳接口
 **/
@Api(value = "服务心跳接口",tags = "服务心跳")
@RestController
@RequestMapping("/api/v2")
@CrossOrigin(origins = "*")
public class HeartBeatController {

    @ApiOperation(value = "判断服务是否存活")
    @GetMapping(value = "/",produces = "application/json")
    public String isAlive(){
        // The reply never varies, so getting any answer at all is the signal that the service is
        // running.
        return "Server is Running!";
    }
}
