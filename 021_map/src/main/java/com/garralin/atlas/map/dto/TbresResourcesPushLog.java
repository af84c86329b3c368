/*
 * Maps a row of tbres_resources_push_log, one entry for a file written by a resource export or
 * read by an import, with the kind of operation and when it happened.
 */
package com.garralin.atlas.map.dto;

import org.hibernate.annotations.GenericGenerator;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A log line of a resource export or import.
 */
@Entity
@Table(name = "tbres_resources_push_log")
public class TbresResourcesPushLog {

    /**
     * Generated as a UUID string by Hibernate when a new log row is persisted without an id.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_file_name")
    private String fileName;

    @Column(name = "f_operation")
    private String operation;

    /**
     * The export log pages newest first by this column, so page 1 of size 2 starts at the third
     * newest row.
     */
    @Column(name = "f_operation_time")
    private Date operationTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Date operationTime) {
        this.operationTime = operationTime;
    }

}
