/*
 * JPA entity for tb_cut_task_group, together with constants for its status life cycle: waiting,
 * working, success and failure. The caller assigns the id because no generator is declared. config
 * and log are plain string columns, and the start and end times are Dates that stay null until
 * set.
 */
package com.garralin.atlas.map.rescenter.data.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tile cutting task group; waiting groups are queued by sort.
 */
@Entity
@Table(name = "tb_cut_task_group")
public class TbCutTaskGroupEntity {

    /**
     * Integer constant with value 1. This class never uses it.
     */
    public static final Integer DATA_SERVICE = 1;
    
    /**
     * Value of isDelete for a group that has not been deleted. No constant for the deleted state
     * is declared.
     */
    public static final Integer NOTDELETED = 0;
    
    /**
     * Status codes run from 1 to 4, so 0 or null matches none of them.
     */
    public static final Integer STATUS_WAITING = 1;
    public static final Integer STATUS_WORKING = 2;
    public static final Integer STATUS_SUCCESS = 3;
    public static final Integer STATUS_FAILURE = 4;

    /**
     * No generator is declared, so the id must be set before the entity is persisted.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_service_id")
    private String serviceId;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_service_type")
    private Integer serviceType;

    /**
     * Stores the task configuration as one string. This class neither parses nor checks it.
     */
    @Column(name = "f_config")
    private String config;

    @Column(name = "f_is_delete")
    private Integer isDelete;

    @Column(name = "f_status")
    private Integer status;

    /**
     * Boxed, so a group whose sort is null still loads, with no position of its own.
     */
    @Column(name = "f_sort")
    private Integer sort;

    /**
     * Free-form text column that this class neither limits nor appends to.
     */
    @Column(name = "f_log")
    private String log;

    /**
     * Neither time is set automatically. Both must be written by the code that moves the status.
     */
    @Column(name = "f_start_time")
    private Date startTime;

    @Column(name = "f_end_time")
    private Date endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

}
