/*
 * Serializable tenant row with an id and a name. Lombok generates the accessors.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 租户: uis_tenant 或 sys_tenant
 */
@Data
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
