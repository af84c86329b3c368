/*
 * Holds one name, alias and value triple of node metadata, with plain accessors and no checks, so
 * any of the three may be null.
 */
package com.garralin.atlas.map.rescenter.rescatalog.bean;

/**
 * One metadata item of a catalogue node (an XML "meta" element).
 */
public class NodeMetaData {

    private String name;

    private String alias;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
