/*
 * Pairs a string-keyed map of cloud query results with one fastjson JSONObject, which the
 * annotation describes as patch information including area and spatial extent. Both fields are
 * plain references that are set and read through the accessors, and equals, hashCode and toString
 * cover both.
 */
package com.garralin.atlas.gtdcy.data;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel(value = "云查询结果实体")
public class CloudResult {

    @ApiModelProperty(value = "云查询结果")
    private Map<String, CloudData> cloudData;

    @ApiModelProperty(value = "图斑信息", notes = "包括图斑面积和空间范围")
    private JSONObject cloudRow;

    public Map<String, CloudData> getCloudData() {
        return cloudData;
    }

    public JSONObject getCloudRow() {
        return cloudRow;
    }

    public void setCloudData(Map<String, CloudData> cloudData) {
        this.cloudData = cloudData;
    }

    public void setCloudRow(JSONObject cloudRow) {
        this.cloudRow = cloudRow;
    }

    /**
     * Compares the map first and then the JSONObject, null-safely; map equality compares each
     * value with its own equals.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CloudResult)) return false;
        final CloudResult other = (CloudResult) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$cloudData = this.getCloudData();
        final Object other$cloudData = other.getCloudData();
        if (this$cloudData == null ? other$cloudData != null : !this$cloudData.equals(other$cloudData)) return false;
        final Object this$cloudRow = this.getCloudRow();
        final Object other$cloudRow = other.getCloudRow();
        if (this$cloudRow == null ? other$cloudRow != null : !this$cloudRow.equals(other$cloudRow)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CloudResult;
    }

    /**
     * With both fields null the hash is (1*59+43)*59+43 = 6061. An empty map hashes to 0, not 43,
     * so an empty map and a null map produce different results.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $cloudData = this.getCloudData();
        result = result * PRIME + ($cloudData == null ? 43 : $cloudData.hashCode());
        final Object $cloudRow = this.getCloudRow();
        result = result * PRIME + ($cloudRow == null ? 43 : $cloudRow.hashCode());
        return result;
    }

    public String toString() {
        return "CloudResult(cloudData=" + this.getCloudData() + ", cloudRow=" + this.getCloudRow() + ")";
    }
}
