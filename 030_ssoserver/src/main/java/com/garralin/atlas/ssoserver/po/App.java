package com.garralin.atlas.ssoserver.po;

import java.io.Serializable;

import lombok.Data;

/**
 * SSO client: uis_application (code, id) 或 sys_system (f_id, f_key); 值相等用于同步时比较
 */
@Data
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String appSecret;
}
