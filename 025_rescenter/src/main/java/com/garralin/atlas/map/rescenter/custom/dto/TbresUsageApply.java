/*
 * JPA entity for tbres_usage_apply. Each row is one application and records the applicant, the
 * resource and its type, the publisher who reviews it, the review status, the apply and approve
 * times, and a soft-delete flag. The status codes come from the three constants below. Hibernate
 * generates the UUID key on persist, and isDel starts at 0 on objects created in Java.
 */
package com.garralin.atlas.map.rescenter.custom.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A user's application to use a resource, approved by its publisher.
 */
@Entity
@Table(name = "tbres_usage_apply")
public class TbresUsageApply {

    /**
     * Codes for the status field: 0 means not yet reviewed, 1 means passed and 2 means rejected.
     * They are boxed Integers so they can go straight into setStatus.
     */
    public static final Integer NOT_REVIEW_STATUS = 0;
    public static final Integer PASS_STATUS = 1;
    public static final Integer REJECT_STATUS = 2;

    /**
     * With the uuid2 strategy, Hibernate assigns a UUID string to the id on insert when it is
     * unset.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_res_id")
    private String resId;

    /**
     * The applicant's user id. It is separate from publisher, who reviews the application.
     */
    @Column(name = "f_userid")
    private Long userid;

    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_apply_time")
    private Date applyTime;

    /**
     * Null on a new object until the caller sets it.
     */
    @Column(name = "f_approve_time")
    private Date approveTime;

    /**
     * User id of the resource's publisher, as distinct from the applicant in userid.
     */
    @Column(name = "f_publisher")
    private Long publisher;

    /**
     * Boxed code with no constants in this class.
     */
    @Column(name = "f_res_type")
    private Integer resType;

    @Column(name = "f_reason")
    private String reason;

    @Column(name = "f_source")
    private Integer source;

    @Column(name = "f_msg")
    private String msg;

    /**
     * Starts at 0 only for objects built in Java, while loaded rows take the column's value.
     * VTbresResourcesApply names 0 UNDELETED and 1 DELETED for a column of the same name.
     */
    @Column(name = "f_is_del")
    private Integer isDel = 0;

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

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

}
