/*
 * Serializable holder for the signed-in user's id, names, applications and visitor/admin flags.
 * The id field is a Long; the two setId overloads accept either Long or Integer input.
 */
package com.garralin.atlas.uis.common.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The signed-in user as kept in the session and returned by /getUserInfo.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String username;
    private String name;
    /**
     * Fastjson's JSON base type, so either a JSON object or a JSON array can be stored here.
     */
    private JSON applications;
    /**
     * Boxed Boolean: an unset flag is null, not false, so callers that test it must handle null.
     */
    private Boolean isVisitor;
    private Boolean isAdmin;

    public Long getId() {
        return id;
    }

    /**
     * Both overloads accept a bare null literal, so setId(null) does not compile; cast the
     * argument to pick one.
     */
    public void setId(Long id) {
        this.id = id;
    }

    // TbsysUser ids are Integer; both forms land in the same Long id.
    public void setId(Integer id) {
        // A null Integer stays null instead of failing on unboxing; for example 42 becomes 42L.
        this.id = id == null ? null : id.longValue();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSON getApplications() {
        return applications;
    }

    public void setApplications(JSON applications) {
        this.applications = applications;
    }

    public Boolean getIsVisitor() {
        return isVisitor;
    }

    public void setIsVisitor(Boolean isVisitor) {
        this.isVisitor = isVisitor;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
