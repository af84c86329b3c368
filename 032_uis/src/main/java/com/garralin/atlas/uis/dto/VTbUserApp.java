/*
 * Read-only entity over the view v_tb_user_app that adds nothing to VTbUserAppBase; Hibernate
 * treats its rows as immutable.
 */
package com.garralin.atlas.uis.dto;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 用户直接通过角色获得的应用（视图 v_tb_user_app）.
 */
@Entity
@Immutable
@Table(name = "v_tb_user_app")
public class VTbUserApp extends VTbUserAppBase {
    private static final long serialVersionUID = 1L;
}
