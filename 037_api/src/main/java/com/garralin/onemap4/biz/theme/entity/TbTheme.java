package com.garralin.onemap4.biz.theme.entity;

import com.garralin.onemap4.base.entity.NamedSortableEntity;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

/**
 * A theme of a theme group, with its picture (a data URL) and its scenes.
 */
@Entity
@Table(name = "tb_theme")
public class TbTheme extends NamedSortableEntity {

    private Long groupId;
    private String pic;

    @Override
    @NotBlank
    public String getName() {
        return super.getName();
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
