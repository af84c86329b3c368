package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * A cloud query record as the state and record calls list it.
 */
@Data
@ApiModel("云查询记录状态")
public class QueryState {

    @ApiModelProperty(value = "云查询记录id")
    private String id;
    @ApiModelProperty(value = "批量请求id")
    private String requestId;
    @ApiModelProperty(value = "状态", notes = "0查询中 1完成 2失败")
    private Integer state;
    @ApiModelProperty(value = "分组信息")
    private String tag;
    @ApiModelProperty(value = "分析项")
    private String analyzetype;
    @ApiModelProperty(value = "面积（亩）")
    private Double mj;
    @ApiModelProperty(value = "查询范围的wkt")
    private String range;

    /**
     * The add this record was made from, as far as the result packaging needs it.
     */
    public AddQueryInfo transferParam() {
        QueryParam param = new QueryParam();
        param.setMj(mj);
        param.setRange(range);
        param.setAnalyzetype(analyzetype);
        AddQueryInfo info = new AddQueryInfo();
        info.setTag(tag);
        info.setParam(param);
        info.setRequestId(requestId);
        return info;
    }
}
