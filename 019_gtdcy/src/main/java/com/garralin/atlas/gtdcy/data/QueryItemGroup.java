/*
 * Accumulates QueryItem objects into one group. The options list keeps every added item in
 * insertion order, while three hash sets keep only the distinct ids, analysis types and table
 * names seen. Start with the one-item constructor or the no-argument constructor, then call
 * addQueryItem for each further item. addQueryItem creates any collection that is still null, so
 * both starting paths work. The collections are shared by reference with whoever set them, and
 * equals, hashCode and toString cover all four.
 */
package com.garralin.atlas.gtdcy.data;

import cn.hutool.core.util.ObjectUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;

@ApiModel(value = "云查询项分组对象")
public class QueryItemGroup {

    @ApiModelProperty(value = "id列表")
    private Set<String> ids;

    /**
     * Filled from each item's displayAnalyzeType, not its name, by both the one-item constructor
     * and addQueryItem.
     */
    @ApiModelProperty(value = "名称列表")
    private Set<String> names;

    @ApiModelProperty(value = "表单名称列表")
    private Set<String> tablenames;

    @ApiModelProperty(value = "云查询项列表")
    private List<QueryItem> options;

    /**
     * Seeds all four collections from one item. A null item throws NullPointerException at getId.
     * A null id, table name or analysis type becomes a null element in the matching set.
     */
    public QueryItemGroup(QueryItem queryItem) {
        this.options = Lists.newArrayList(queryItem);
        this.ids = Sets.newHashSet(queryItem.getId());
        this.tablenames = Sets.newHashSet(queryItem.getTablename());
        this.names = Sets.newHashSet(queryItem.getDisplayAnalyzeType());
    }

    /**
     * Creates each collection on first use if it is null and otherwise adds to it in place. Sets
     * ignore a repeated value, so adding two items that share an id leaves one id but two options.
     * A collection installed through a setter or the four-argument constructor is modified
     * directly, so it must support add.
     */
    public void addQueryItem(QueryItem queryItem) {
        if (ObjectUtil.isNull(ids)) {
            ids = Sets.newHashSet(queryItem.getId());
        } else {
            ids.add(queryItem.getId());
        }
        if (ObjectUtil.isNull(names)) {
            names = Sets.newHashSet(queryItem.getDisplayAnalyzeType());
        } else {
            names.add(queryItem.getDisplayAnalyzeType());
        }
        if (ObjectUtil.isNull(tablenames)) {
            tablenames = Sets.newHashSet(queryItem.getTablename());
        } else {
            tablenames.add(queryItem.getTablename());
        }
        if (ObjectUtil.isNull(options)) {
            options = Lists.newArrayList(queryItem);
        } else {
            options.add(queryItem);
        }
    }

    public Set<String> getIds() {
        return ids;
    }

    public Set<String> getNames() {
        return names;
    }

    public Set<String> getTablenames() {
        return tablenames;
    }

    public List<QueryItem> getOptions() {
        return options;
    }

    public void setIds(Set<String> ids) {
        this.ids = ids;
    }

    public void setNames(Set<String> names) {
        this.names = names;
    }

    public void setTablenames(Set<String> tablenames) {
        this.tablenames = tablenames;
    }

    public void setOptions(List<QueryItem> options) {
        this.options = options;
    }

    /**
     * Set equality ignores order, but options is a list compared in order. Two groups built from
     * the same items added in a different order are therefore not equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryItemGroup)) return false;
        final QueryItemGroup other = (QueryItemGroup) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$ids = this.getIds();
        final Object other$ids = other.getIds();
        if (this$ids == null ? other$ids != null : !this$ids.equals(other$ids)) return false;
        final Object this$names = this.getNames();
        final Object other$names = other.getNames();
        if (this$names == null ? other$names != null : !this$names.equals(other$names)) return false;
        final Object this$tablenames = this.getTablenames();
        final Object other$tablenames = other.getTablenames();
        if (this$tablenames == null ? other$tablenames != null : !this$tablenames.equals(other$tablenames))
            return false;
        final Object this$options = this.getOptions();
        final Object other$options = other.getOptions();
        if (this$options == null ? other$options != null : !this$options.equals(other$options)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof QueryItemGroup;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $ids = this.getIds();
        result = result * PRIME + ($ids == null ? 43 : $ids.hashCode());
        final Object $names = this.getNames();
        result = result * PRIME + ($names == null ? 43 : $names.hashCode());
        final Object $tablenames = this.getTablenames();
        result = result * PRIME + ($tablenames == null ? 43 : $tablenames.hashCode());
        final Object $options = this.getOptions();
        result = result * PRIME + ($options == null ? 43 : $options.hashCode());
        return result;
    }

    public String toString() {
        return "QueryItemGroup(ids=" + this.getIds() + ", names=" + this.getNames() + ", tablenames=" + this.getTablenames() + ", options=" + this.getOptions() + ")";
    }

    public QueryItemGroup() {
    }

    /**
     * Keeps the given collections without copying them, so later addQueryItem calls also change
     * the caller's collections.
     */
    public QueryItemGroup(final Set<String> ids, final Set<String> names, final Set<String> tablenames, final List<QueryItem> options) {
        this.ids = ids;
        this.names = names;
        this.tablenames = tablenames;
        this.options = options;
    }
}
