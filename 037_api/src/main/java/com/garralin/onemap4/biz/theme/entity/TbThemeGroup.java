package com.garralin.onemap4.biz.theme.entity;

import com.garralin.onemap4.base.entity.NamedSortableEntity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;

/**
 * A theme group: the top level of themes; it is listed with its themes.
 */
@Entity
@Table(name = "tb_theme_group")
public class TbThemeGroup extends NamedSortableEntity {

    @Transient
    private List<TbTheme> themes;

    @Override
    @NotBlank
    public String getName() {
        return super.getName();
    }

    public List<TbTheme> getThemes() {
        return themes;
    }

    public void setThemes(List<TbTheme> themes) {
        this.themes = themes;
    }
}
