/*
 * Generic mapped superclass that gives entities helper state without columns: an id, a key, paging
 * values (pageIndex, rows), a children list of the same type, and reflection on the type argument.
 * Every field is @Transient, so none is persisted; a subclass that needs a persisted id overrides
 * the accessors, as TbCustomRegion does. clone returns a shallow field copy.
 */
package com.garralin.atlas.uis.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class TbsysBase<T> implements Cloneable{

    @Transient
    protected Integer id;

    @Transient
    protected String key;
    @Transient
    protected Integer pageIndex;
    @Transient
    protected Integer rows;
    @Transient
    protected List<T> children;

    @Transient
    protected Class<T> classT;

    /**
     * 取子类声明的泛型实参类型
     */
    @JsonIgnore
    @Transient
    public Class<T> getClassT() {
        // Reads T from the runtime class's direct generic superclass, so the concrete class must
        // extend TbsysBase with a concrete type; for TbCustomRegion this yields
        // TbCustomRegion.class. The classT field is not consulted.
        Class<T> entityClass = (Class<T>) ((ParameterizedType)
                this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return entityClass;
    }
    public void setClassT(Class<T> classT){

    }

    @Transient
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    @JsonIgnore
    @Transient
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    @JsonIgnore
    @Transient
    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
    @JsonIgnore
    @Transient
    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }
    @Transient
    public List<T> getChildren() {
        return children;
    }

    public void setChildren(List<T> list) {
        this.children = list;
    }
    /**
     * Object.clone copies fields shallowly, so the copy shares the same children list. The catch
     * branch cannot run, because this class implements Cloneable.
     */
    @Override
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
