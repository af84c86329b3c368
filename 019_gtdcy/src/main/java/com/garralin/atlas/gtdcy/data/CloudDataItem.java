/*
 * Holds one result row of a cloud query as a mutable bean: a fastjson JSONArray of attributes plus
 * three strings for a location and two kinds of screenshot. Equality, hashing and the string form
 * all cover the four fields, and the Swagger annotations only describe the fields in the generated
 * API docs.
 */
package com.garralin.atlas.gtdcy.data;

import com.alibaba.fastjson.JSONArray;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "云查询db结果项对象")
public class CloudDataItem {

    @ApiModelProperty(value = "属性信息")
    private JSONArray attributes;

    /**
     * The annotation says this holds the lower-left and upper-right corner points, but the class
     * keeps the string exactly as set and never parses it.
     */
    @ApiModelProperty(value = "左下角和右上角点")
    private String location;

    @ApiModelProperty(value = "普通截图")
    private String images;

    @ApiModelProperty(value = "专题截图")
    private String themeImgs;

    public JSONArray getAttributes() {
        return attributes;
    }

    public String getLocation() {
        return location;
    }

    public String getImages() {
        return images;
    }

    public String getThemeImgs() {
        return themeImgs;
    }

    public void setAttributes(JSONArray attributes) {
        this.attributes = attributes;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setThemeImgs(String themeImgs) {
        this.themeImgs = themeImgs;
    }

    /**
     * Two items are equal only when each field is null on both sides or equal by its own equals.
     * The fields are checked in declaration order and the check stops at the first mismatch. The
     * canEqual call lets a subclass that narrows canEqual refuse a plain CloudDataItem, which
     * keeps the relation symmetric.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CloudDataItem)) return false;
        final CloudDataItem other = (CloudDataItem) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$attributes = this.getAttributes();
        final Object other$attributes = other.getAttributes();
        if (this$attributes == null ? other$attributes != null : !this$attributes.equals(other$attributes)) return false;
        final Object this$location = this.getLocation();
        final Object other$location = other.getLocation();
        if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
        final Object this$images = this.getImages();
        final Object other$images = other.getImages();
        if (this$images == null ? other$images != null : !this$images.equals(other$images)) return false;
        final Object this$themeImgs = this.getThemeImgs();
        final Object other$themeImgs = other.getThemeImgs();
        if (this$themeImgs == null ? other$themeImgs != null : !this$themeImgs.equals(other$themeImgs)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CloudDataItem;
    }

    /**
     * Folds each field into a running total with multiplier 59, adding 43 for a null field; with
     * all four fields null the steps are 102, 6061, 357642 and then 21100921. The JSONArray and
     * the strings hash by content, so changing a field after the item is stored in a hash-based
     * collection changes its hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $attributes = this.getAttributes();
        result = result * PRIME + ($attributes == null ? 43 : $attributes.hashCode());
        final Object $location = this.getLocation();
        result = result * PRIME + ($location == null ? 43 : $location.hashCode());
        final Object $images = this.getImages();
        result = result * PRIME + ($images == null ? 43 : $images.hashCode());
        final Object $themeImgs = this.getThemeImgs();
        result = result * PRIME + ($themeImgs == null ? 43 : $themeImgs.hashCode());
        return result;
    }

    public String toString() {
        return "CloudDataItem(attributes=" + this.getAttributes() + ", location=" + this.getLocation() + ", images=" + this.getImages() + ", themeImgs=" + this.getThemeImgs() + ")";
    }
}
