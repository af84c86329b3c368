/*
 * Read-only entity over the view v_tb_user_dep_app, with every column inherited from
 * VTbUserAppBase and no writes through Hibernate.
 */
package com.garralin.atlas.uis.dto;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 用户通过所属部门的角色获得的应用（视图 v_tb_user_dep_app）.
 */
@Entity
@Immutable
@Table(name = "v_tb_user_dep_app")
public class VTbUserDepApp extends VTbUserAppBase {
    private static final long serialVersionUID = 1L;
}
