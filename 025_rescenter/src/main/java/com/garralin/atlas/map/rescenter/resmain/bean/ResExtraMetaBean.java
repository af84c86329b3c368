/*
 * Describes one extra metadata field: its name and alias, a type code, size and precision, a
 * description, a required flag, a default value and the allowed values of an enum. The class only
 * carries these values and checks none of them against the type code.
 */
package com.garralin.atlas.map.rescenter.resmain.bean;

/**
 * An extra metadata field defined for a classification; type 0 integer, 1 float, 2 string, 3 date,
 * 4 boolean, 5 enum (values separated by ";").
 */
public class ResExtraMetaBean {

    private String name;

    private String alias;

    /**
     * Accepts any Integer, including null or a code outside the range listed above.
     */
    private Integer type;

    /**
     * size and precision are both nullable and not tied to type, so a field of any type may carry
     * either or neither.
     */
    private Integer size;

    private Integer precision;

    private String description;

    private Boolean notNull;

    /**
     * The default is text for every type, so a reader must parse it as a number, date or boolean
     * according to type.
     */
    private String defaultValue;

    /**
     * All allowed values in one string, for example "a;b;c" for three values; the string is kept
     * even when type is not 5.
     */
    private String enums;

    public ResExtraMetaBean() {
    }

    public ResExtraMetaBean(String name, String alias, Integer type, Integer size, Integer precision, String description,
                            Boolean notNull, String defaultValue, String enums) {
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.size = size;
        this.precision = precision;
        this.description = description;
        this.notNull = notNull;
        this.defaultValue = defaultValue;
        this.enums = enums;
    }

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Boolean wrapper, so the result may be null, and unboxing it straight to boolean
     * throws a NullPointerException when unset.
     */
    public Boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(Boolean notNull) {
        this.notNull = notNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getEnums() {
        return enums;
    }

    public void setEnums(String enums) {
        this.enums = enums;
    }

}
