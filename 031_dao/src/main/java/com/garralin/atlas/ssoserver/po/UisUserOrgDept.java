/*
 * Plain data holder linking one user to a unit and a department; Lombok's @Data generates the
 * accessors and value equality over all five instance fields.
 */
package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户与单位、部门的关联 (uis_user_org_dept)
 */
@Data
public class UisUserOrgDept implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String userId;

    private String orgId;

    private String deptId;

    private Short userType;
}
