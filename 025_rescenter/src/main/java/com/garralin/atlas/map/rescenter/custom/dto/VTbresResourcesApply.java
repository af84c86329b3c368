/*
 * Read-side JPA entity over the view v_tbres_resources_apply. It carries the usage application's
 * columns together with the resource name. Its two constants name the values of isDel, and its id
 * comes from the view because no generator is declared.
 */
package com.garralin.atlas.map.rescenter.custom.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A usage application with the name of its resource (view).
 */
@Entity
@Table(name = "v_tbres_resources_apply")
public class VTbresResourcesApply {

    /**
     * Values of isDel. 0 matches the default that TbresUsageApply gives its own isDel.
     */
    public static final Integer UNDELETED = 0;
    public static final Integer DELETED = 1;

    /**
     * No generator, so the id is the view's f_id as stored.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_res_id")
    private String resId;

    /**
     * Read from f_user_id, while TbresUsageApply maps the applicant to f_userid. Only the view's
     * column name counts here.
     */
    @Column(name = "f_user_id")
    private Long userId;

    /**
     * Boxed, so a null column stays null and matches neither constant.
     */
    @Column(name = "f_is_del")
    private Integer isDel;

    /**
     * Lets a query select the applications a given publisher has to review.
     */
    @Column(name = "f_publisher")
    private Long publisher;

    @Column(name = "f_res_type")
    private Integer resType;

    @Column(name = "f_status")
    private Integer status;

    /**
     * The resource's name, which TbresUsageApply does not hold.
     */
    @Column(name = "f_res_name")
    private String resName;

    @Column(name = "f_reason")
    private String reason;

    @Column(name = "f_msg")
    private String msg;

    @Column(name = "f_apply_time")
    private Date applyTime;

    /**
     * Null in the view for rows that carry no approve time.
     */
    @Column(name = "f_approve_time")
    private Date approveTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Long getPublisher() {
        return publisher;
    }

    public void setPublisher(Long publisher) {
        this.publisher = publisher;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Date approveTime) {
        this.approveTime = approveTime;
    }

}
