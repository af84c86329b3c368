/*
 * Carries a tag and a list of analysis-type strings as metadata for a group of query items. It has
 * a no-argument and an all-field constructor, accessors, and equals, hashCode and toString over
 * the two fields.
 */
package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "云查询项元数据")
public class QueryItemMeta {

    @ApiModelProperty(value = "分组信息")
    private String tag;

    /**
     * The setter and constructor keep the caller's list itself, so later changes to that list show
     * through here.
     */
    @ApiModelProperty(value = "查询项")
    private List<String> analyzetype;

    public String getTag() {
        return tag;
    }

    public List<String> getAnalyzetype() {
        return analyzetype;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAnalyzetype(List<String> analyzetype) {

        this.analyzetype = analyzetype;
    }

    /**
     * The list is compared element by element in order, so lists [x, y] and [y, x] make the two
     * objects unequal even when the tags match.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryItemMeta)) return false;
        final QueryItemMeta other = (QueryItemMeta) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$tag = this.getTag();
        final Object other$tag = other.getTag();
        if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
        final Object this$analyzetype = this.getAnalyzetype();
        final Object other$analyzetype = other.getAnalyzetype();
        if (this$analyzetype == null ? other$analyzetype != null : !this$analyzetype.equals(other$analyzetype))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof QueryItemMeta;
    }

    /**
     * With both fields null the hash is 102*59+43 = 6061. An empty list hashes to 1, so with a
     * null tag an empty list gives 102*59+1 = 6019, which differs from the null-list result.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $tag = this.getTag();
        result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
        final Object $analyzetype = this.getAnalyzetype();
        result = result * PRIME + ($analyzetype == null ? 43 : $analyzetype.hashCode());
        return result;
    }

    public String toString() {
        return "QueryItemMeta(tag=" + this.getTag() + ", analyzetype=" + this.getAnalyzetype() + ")";
    }

    public QueryItemMeta() {
    }

    public QueryItemMeta(final String tag, final List<String> analyzetype) {
        this.tag = tag;
        this.analyzetype = analyzetype;
    }
}
