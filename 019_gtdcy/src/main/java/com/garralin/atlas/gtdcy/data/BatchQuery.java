package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * One patch queried under several tags at once; its patch fields are copied by name into the
 * QueryParam of each tag's add, whose analysis types come from analyzetypeTag.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel("云查询批量提交对象")
public class BatchQuery extends QueryParam {

    @ApiModelProperty(value = "分组信息与分析项", notes = "key为分组信息tag，value为该分组下的分析项", required = true)
    private Map<String, String> analyzetypeTag;
    @ApiModelProperty(value = "用户标识")
    private String userId;
}
