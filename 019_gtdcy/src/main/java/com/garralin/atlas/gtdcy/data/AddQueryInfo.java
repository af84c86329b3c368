/*
 * Carries a cloud query submission: the tag, the requestId of the batch to join, the userId and a
 * QueryParam. transferObject flattens all of this into one form whose query parameters sit at the
 * same level as tag, requestId and userId. putValue is the shared rule for every field and is also
 * used by AddResultInfo: null values are skipped and all other values are sent as strings.
 */
package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Data
@ApiModel("云查询提交对象")
public class AddQueryInfo {

    @ApiModelProperty(value = "分组信息", notes = "可从“获取云查询项列表”接口中获取", required = true)
    private String tag;
    @ApiModelProperty(value = "查询参数", required = true)
    private QueryParam param;
    @ApiModelProperty(value = "批量请求id", notes = "为空时新建批量请求")
    private String requestId;
    @ApiModelProperty(value = "用户标识")
    private String userId;

    /**
     * The form fields of the remote add call: tag, requestId, userId and the query parameters;
     * fields without a value are left out.
     */
    public MultiValueMap<String, Object> transferObject() {
        // LinkedMultiValueMap keeps insertion order, so the fields are sent in the order added
        // below.
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        putValue(form, "tag", tag);
        putValue(form, "requestId", requestId);
        putValue(form, "userId", userId);
        // Without a param, only tag, requestId and userId can appear.
        if (param != null) {
            putValue(form, "mj", param.getMj());
            putValue(form, "height", param.getHeight());
            putValue(form, "width", param.getWidth());
            putValue(form, "analyzetype", param.getAnalyzetype());
            putValue(form, "range", param.getRange());
            putValue(form, "lon", param.getLon());
            putValue(form, "lat", param.getLat());
            putValue(form, "options", param.getOptions());
        }
        return form;
    }

    /**
     * String.valueOf turns a Double mj of 2.5 into "2.5"; a null value adds no key at all rather
     * than the text "null", while an empty string is still sent.
     */
    static void putValue(MultiValueMap<String, Object> form, String name, Object value) {
        if (value != null) {
            form.add(name, String.valueOf(value));
        }
    }
}
