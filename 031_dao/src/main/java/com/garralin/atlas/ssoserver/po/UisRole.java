/*
 * Serializable role with an id and a name. Lombok generates the accessors, equals, hashCode and
 * toString.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 租户内的角色 (UisTenantTargetMapper.roleList)
 */
@Data
public class UisRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
