/*
 * JPA entity for one parameter row of a model, tied to the model by modelId. TbZxfxModelService
 * writes these rows when it copies a model from its source, numbering order 1, 2, 3 in the
 * source's list order. TbZxfxModelParamService ranks all rows with the same modelId as one sibling
 * set.
 */
package com.garralin.onemap4.biz.zxfx.entity;

import com.garralin.onemap4.base.entity.SortableEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A parameter of a model: its name, label, type (TbZxfxModelParamService.queryParamTypes), group, default value.
 */
@Entity
@Table(name = "tb_zxfx_model_param")
public class TbZxfxModelParam implements SortableEntity<String> {

    @Id
    private String id;
    /**
     * This is the scope for ordering and for deletion: removing a model deletes every row with its
     * id through deleteByModelId.
     */
    private String modelId;
    private String name;
    private String label;
    /**
     * Copied as given from the source's type field; nothing shown checks it against the codes that
     * queryParamTypes returns.
     */
    private String type;
    private String groupName;
    private String defaultValue;
    /**
     * Null when the source leaves required out, since fastjson getBoolean returns null for a
     * missing key.
     */
    private Boolean required;
    @Column(name = "sort_order")
    private Integer order;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
