/*
 * Fields bound from the query string for adding and editing departments; id picks the department
 * on edit and is left out on add.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A department as added or edited through /sysAuthDepartment.
 */
@ApiModel(value = "部门属性类", description = "部门属性类")
public class ParamCompleteDepartment {
    @ApiModelProperty(value = "主键")
    private Integer id;
    /**
     * Kept as text even though id is an Integer. The tests send -1 for a top-level department or
     * another department's id, and changing pid on edit moves the department together with its
     * children.
     */
    @ApiModelProperty(value = "父部门id，-1为根")
    private String pid;
    @ApiModelProperty(value = "名称")
    private String name;
    @ApiModelProperty(value = "描述")
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
