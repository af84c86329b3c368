/*
 * Builds a classification tree out of itself: each item holds a name, a type code and an id, plus
 * a list of child items of the same class. A leaf's children list is whatever its creator passed
 * in, which may be null or empty.
 */
package com.garralin.atlas.map.rescenter.resmain.bean;

import java.util.List;

/**
 * A node of the classification tree.
 */
public class ClassifyItemBean {

    private String name;

    private Integer type;

    private String id;

    private List<ClassifyItemBean> children;

    /**
     * The children list is stored by reference, not copied, so later changes the caller makes to
     * that list show up in the tree.
     */
    public ClassifyItemBean(String name, Integer type, String id, List<ClassifyItemBean> children) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ClassifyItemBean> getChildren() {
        return children;
    }

    public void setChildren(List<ClassifyItemBean> children) {
        this.children = children;
    }

}
