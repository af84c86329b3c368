/*
 * Plain data holder for one row linking a target to a tenant; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString over all five instance fields.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 租户成员 (uis_tenant_target): 用户(target_type=1)等目标与租户的关联
 */
@Data
public class UisTenantTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String tenantId;

    private String targetId;

    private Short targetType;

    private Short type;
}
