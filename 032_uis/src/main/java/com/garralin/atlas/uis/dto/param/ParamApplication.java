package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;

/**
 * Query of /sysAuthApp/getApps: a key searches names, no key returns the whole tree.
 */
@ApiModel(value = "应用程序查询参数类", description = "应用程序查询参数类")
public class ParamApplication extends ParamPage {
}
