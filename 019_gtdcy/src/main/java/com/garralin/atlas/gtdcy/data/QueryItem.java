/*
 * Describes one selectable query option as eight independent string fields: identifier, grouping
 * tag, name, table name, table content, display name, display format and analysis type. It has
 * getters and setters for each field and equals, hashCode and toString over all eight.
 * QueryItemGroup collects these items and copies each item's id, table name and analysis type into
 * its sets. Those three are the only fields the grouping reads directly.
 */
package com.garralin.atlas.gtdcy.data;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "云查询项对象")
public class QueryItem {

    /**
     * Stored as given; a null id is allowed, and in equals two null ids count as equal.
     */
    @ApiModelProperty(value = "唯一标识")
    private String id;

    @ApiModelProperty(value = "分组信息")
    private String tag;

    @ApiModelProperty(value = "名称")
    private String name;

    @ApiModelProperty(value = "表单名称")
    private String tablename;

    @ApiModelProperty(value = "表单内容")
    private String tablecontent;

    @ApiModelProperty(value = "展示名称")
    private String displayname;

    @ApiModelProperty(value = "格式")
    private String displayformat;

    /**
     * QueryItemGroup puts this value, not name, into its names set, so whatever this field holds
     * is what a group reports as its names.
     */
    @ApiModelProperty(value = "分析类型")
    private String displayAnalyzeType;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getTablename() {
        return tablename;
    }

    public String getTablecontent() {
        return tablecontent;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDisplayformat() {
        return displayformat;
    }

    public String getDisplayAnalyzeType() {
        return displayAnalyzeType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTablecontent(String tablecontent) {
        this.tablecontent = tablecontent;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDisplayformat(String displayformat) {
        this.displayformat = displayformat;
    }

    public void setDisplayAnalyzeType(String displayAnalyzeType) {
        this.displayAnalyzeType = displayAnalyzeType;
    }

    /**
     * Compares all eight fields null-safely in declaration order and returns false at the first
     * difference. Two items with the same id but a different display format are therefore not
     * equal. The canEqual check keeps the relation symmetric when a subclass narrows canEqual.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryItem)) return false;
        final QueryItem other = (QueryItem) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tag = this.getTag();
        final Object other$tag = other.getTag();
        if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$tablename = this.getTablename();
        final Object other$tablename = other.getTablename();
        if (this$tablename == null ? other$tablename != null : !this$tablename.equals(other$tablename)) return false;
        final Object this$tablecontent = this.getTablecontent();
        final Object other$tablecontent = other.getTablecontent();
        if (this$tablecontent == null ? other$tablecontent != null : !this$tablecontent.equals(other$tablecontent))
            return false;
        final Object this$displayname = this.getDisplayname();
        final Object other$displayname = other.getDisplayname();
        if (this$displayname == null ? other$displayname != null : !this$displayname.equals(other$displayname))
            return false;
        final Object this$displayformat = this.getDisplayformat();
        final Object other$displayformat = other.getDisplayformat();
        if (this$displayformat == null ? other$displayformat != null : !this$displayformat.equals(other$displayformat))
            return false;
        final Object this$displayAnalyzeType = this.getDisplayAnalyzeType();
        final Object other$displayAnalyzeType = other.getDisplayAnalyzeType();
        if (this$displayAnalyzeType == null ? other$displayAnalyzeType != null : !this$displayAnalyzeType.equals(other$displayAnalyzeType))
            return false;
        return true;
    }

    /**
     * Returns true for any QueryItem, so a subclass that does not override this can compare equal
     * to a base instance holding the same eight values.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof QueryItem;
    }

    /**
     * Uses the same 59-multiplier fold, adding 43 for each null field. With all fields null the
     * total reaches 1244954382 after five fields, and the sixth multiplication overflows int and
     * wraps. The wrap is deterministic, so items that are equal under equals still get equal
     * hashes because both methods read the same eight fields.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tag = this.getTag();
        result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $tablename = this.getTablename();
        result = result * PRIME + ($tablename == null ? 43 : $tablename.hashCode());
        final Object $tablecontent = this.getTablecontent();
        result = result * PRIME + ($tablecontent == null ? 43 : $tablecontent.hashCode());
        final Object $displayname = this.getDisplayname();
        result = result * PRIME + ($displayname == null ? 43 : $displayname.hashCode());
        final Object $displayformat = this.getDisplayformat();
        result = result * PRIME + ($displayformat == null ? 43 : $displayformat.hashCode());
        final Object $displayAnalyzeType = this.getDisplayAnalyzeType();
        result = result * PRIME + ($displayAnalyzeType == null ? 43 : $displayAnalyzeType.hashCode());
        return result;
    }

    /**
     * Prints every field, including the full tablecontent text, and QueryItemGroup's toString
     * repeats this for each option.
     */
    public String toString() {
        return "QueryItem(id=" + this.getId() + ", tag=" + this.getTag() + ", name=" + this.getName() + ", tablename=" + this.getTablename() + ", tablecontent=" + this.getTablecontent() + ", displayname=" + this.getDisplayname() + ", displayformat=" + this.getDisplayformat() + ", displayAnalyzeType=" + this.getDisplayAnalyzeType() + ")";
    }
}
