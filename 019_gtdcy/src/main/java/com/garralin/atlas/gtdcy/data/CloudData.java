package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * The result of one tag: analysis type, then time, then the result item.
 */
@Data
@ApiModel(value = "云查询分组结果")
public class CloudData {

    @ApiModelProperty(value = "云查询db结果", notes = "分析项 -> 时间 -> 结果项")
    private Map<String, Map<String, CloudDataItem>> data;

    @ApiModelProperty(value = "是否完成")
    private Boolean isFinish;

    @ApiModelProperty(value = "云查询项列表")
    private List<QueryItem> options;
}
