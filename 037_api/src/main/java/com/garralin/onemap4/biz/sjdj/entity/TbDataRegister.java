/*
 * JPA entity mapped to tb_data_register that holds one registration. The service stamps
 * registerTime, filters and pages on datagroup, dataName and registrant, and lists the distinct
 * datagroup values.
 */
package com.garralin.onemap4.biz.sjdj.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A data registration (数据登记): a data set, its group, who registered it and when.
 */
@Entity
@Table(name = "tb_data_register")
public class TbDataRegister {

    /**
     * Assigned by the database's identity column on insert; null marks a registration not yet
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Matched, together with registrant, by the service's contains-search.
     */
    private String dataName;
    /**
     * Filtered by exact equality when paging; its distinct non-null values form the group list.
     */
    private String datagroup;
    private String registrant;
    private String dataFormat;
    private String dataPath;
    private String description;
    /**
     * Set to the current time by the service when a registration is saved without one; paging
     * sorts on it, newest first.
     */
    private Date registerTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDatagroup() {
        return datagroup;
    }

    public void setDatagroup(String datagroup) {
        this.datagroup = datagroup;
    }

    public String getRegistrant() {
        return registrant;
    }

    public void setRegistrant(String registrant) {
        this.registrant = registrant;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }
}
