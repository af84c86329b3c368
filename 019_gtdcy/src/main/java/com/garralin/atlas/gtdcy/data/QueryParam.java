/*
 * Request body for a cloud query, documented for Swagger. It carries the plot area in mu, the
 * query range as WKT in longitude/latitude, the range's centre point, the screenshot size, the
 * analysis item and an options code. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString that binding and logging rely on.
 */
package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("云查询提交对象参数")
public class QueryParam {

    @ApiModelProperty(value = "面积（亩）", required = true)
    private Double mj;
    @ApiModelProperty(value = "截图的高度", notes = "建议为426", required = true)
    private Integer height = 426;
    @ApiModelProperty(value = "截图的宽度", notes = "建议为530", required = true)
    private Integer width = 530;
    @ApiModelProperty(value = "分析项", notes = "可从“获取云查询项列表”接口中获取", required = true)
    private String analyzetype;
    @ApiModelProperty(value = "面积（亩）", notes = "大地坐标系（经纬度）下查询范围的wkt，支持面、多面；注意面/多面请求的图形范围不要太大，一般限制在300亩以内，由于后台是空间查询，图形越大查询就越慢，并且当图形的四至范围的长或宽超过5000米的时候，后台会拒绝相应的截图请求", required = true,
            example = "MULTIPOLYGON(((115.43997570459203 37.1791227602857,115.44058172955688 37.17896187467759,115.44044229018444 37.17847385499968,115.4399059849058 37.17855966065734,115.43997570459203 37.1791227602857)))")
    private String range;
    @ApiModelProperty(value = "范围中心点的经度", required = true)
    private String lon;
    @ApiModelProperty(value = "范围中心点的纬度", required = true)
    private String lat;
    @ApiModelProperty(value = "选项", notes = "1查询2截图 3查询并截图")
    private String options;
}
