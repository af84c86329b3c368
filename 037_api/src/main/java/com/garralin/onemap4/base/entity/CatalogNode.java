/*
 * Supplies the columns of a catalogue tree node to each concrete node entity. It is self-typed
 * through T, so children and DAO results keep the subclass type. The tree is stored flat, with
 * each row pointing at its parent through pId. CatalogService rebuilds the nesting into the
 * transient children list at read time and orders siblings by order within one scheme.
 */
package com.garralin.onemap4.base.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * A node of a scheme's catalogue tree (parent pId, none at the top): a folder (type 0) or an item (type 1).
 */
@MappedSuperclass
public abstract class CatalogNode<T extends CatalogNode<T>> implements SortableEntity<String> {

    /** Catalogue node types: a folder or an item. */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Not generated by JPA; CatalogService assigns a dash-free random UUID before the first save.
     */
    @Id
    private String id;
    private String schemeId;
    /**
     * Null marks a top-level node; CatalogNodeDao has a separate is-null query for that level.
     */
    private String pId;
    private String name;
    private Integer type;
    @Column(name = "sort_order")
    private Integer order;
    /**
     * Not persisted; CatalogService fills it while building a tree, and it is null on a freshly
     * loaded node.
     */
    @Transient
    private List<T> children;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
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

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    public List<T> getChildren() {
        return children;
    }

    public void setChildren(List<T> children) {
        this.children = children;
    }
}
