/*
 * Serializable pair of a permission code and a front-end route.
 */
package com.garralin.atlas.satoken.core.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 当前用户可用的应用: 权限码与前端路由
 */
@Data
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String permission;

    private String route;
}
