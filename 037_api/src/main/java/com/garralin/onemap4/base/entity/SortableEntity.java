package com.garralin.onemap4.base.entity;

/**
 * An entity shown in a user-defined order among its siblings.
 */
public interface SortableEntity<ID> {

    ID getId();

    Integer getOrder();

    void setOrder(Integer order);
}
