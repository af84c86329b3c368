/*
 * JPA entity for one task row. TbZxfxTaskManageService fills it from a model when the task is
 * created and copies what a run needs (toolId, sourceType, params), so a rerun reads only this
 * row. Each run then rewrites status, results, message and finish time.
 */
package com.garralin.onemap4.biz.zxfx.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An online-analysis task: the model it runs (toolId on the model source sourceType) with its parameters (JSON), its
 * status (TaskStatusEnum), the engine's task id and the result data sets (JSON).
 */
@Entity
@Table(name = "tb_zxfx_task_manage")
public class TbZxfxTaskManage {

    @Id
    private String id;
    private String name;
    private String modelId;
    private String toolId;
    private Integer sourceType;
    /**
     * A TaskStatusEnum code: run sets RUNNING (1) before calling the engine, then SUCCESS (2) or
     * FAILED (3) after.
     */
    private Integer status;
    /**
     * The request parameters as JSON text, parsed back into an object for each run.
     */
    private String params;
    /**
     * Null until an engine answer supplies it; queryLogInfo returns no log lines while it is null.
     */
    private String engineTaskId;
    /**
     * A JSON array of ZxfxResultListVO; null when the engine sent no results or the call failed.
     */
    private String results;
    private String message;
    private Date createTime;
    /**
     * Cleared when a run starts and set when it ends, whether the run succeeded or failed.
     */
    private Date finishTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getEngineTaskId() {
        return engineTaskId;
    }

    public void setEngineTaskId(String engineTaskId) {
        this.engineTaskId = engineTaskId;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }
}
