/*
 * Hashes a string with a named digest algorithm and returns the hex result wrapped in a SaResult.
 * The login form compares its md5 and sm3 fields verbatim against stored passwords.
 */
package com.garralin.atlas.satoken.api.action;

import cn.dev33.satoken.util.SaResult;
import cn.hutool.crypto.digest.DigestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tool")
@Api(tags = "工具")
public class ToolAction {

    @ApiOperation("密码加密计算")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "digester", value = "加密算法, 可选值 MD5, SM3  默认MD5", defaultValue = "md5", dataTypeClass = String.class),
            @ApiImplicitParam(name = "source", value = "待加密字符串", required = true, dataTypeClass = String.class)
    })
    @GetMapping("encrypt")
    public Object encrypt(@RequestParam(required = false, defaultValue = "md5") String digester, @RequestParam String source) {
        // The algorithm name goes to Hutool's DigestUtil.digester, which builds a digester for
        // that algorithm, and digestHex hex-encodes the hash. MD5 yields 32 hex characters and SM3
        // yields 64.
        return SaResult.data(DigestUtil.digester(digester).digestHex(source));
    }
}
