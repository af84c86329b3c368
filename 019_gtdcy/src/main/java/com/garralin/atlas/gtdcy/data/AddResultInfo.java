/*
 * Carries the result JSON to store for one cloud query record. transferObject turns it into the
 * form with id and result, using AddQueryInfo.putValue so that a null field is left out.
 */
package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Data
@ApiModel("云查询结果存储对象")
public class AddResultInfo {

    @ApiModelProperty(value = "云查询记录id", required = true)
    private String id;
    @ApiModelProperty(value = "结果数据（json）", required = true)
    private String result;

    /**
     * The form fields of the remote addResult call; fields without a value are left out.
     */
    public MultiValueMap<String, Object> transferObject() {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        AddQueryInfo.putValue(form, "id", id);
        AddQueryInfo.putValue(form, "result", result);
        return form;
    }
}
