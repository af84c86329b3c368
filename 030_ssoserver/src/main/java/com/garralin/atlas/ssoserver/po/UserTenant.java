/*
 * Serializable pair linking a tenant id to a user id. Lombok generates the accessors.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户所属租户: uis_tenant_target 或 sys_tenant_user
 */
@Data
public class UserTenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;

    private String userId;
}
