/*
 * Holds one parsed filter condition in five fields that the constructor sets once and no setter
 * changes. QueryParamUtil fills them from a key such as Q_name_S_LK.
 */
package com.garralin.atlas.map.base.orm.query;

/**
 * One condition of a filter string: property, value, field type, operation and how it joins the conditions before
 * it.
 */
public class QueryFilterParam {

    public enum FieldType {
        /**
         * The parser chooses NULL for the NULL and NOTNULL operations, whatever type letter the
         * key carries.
         */
        NumberField, StringField, BoolField, DateField, NULL
    }

    public enum OperationModel {
        /**
         * The parser matches these through OperationModel.valueOf, so the key's last segment must
         * match exactly, for example LK or BTW.
         */
        EQ, NE, GE, LE, GT, LT, IN, LK, LFK, RHK, BTW, NOTNULL, NULL
    }

    public enum JoinModel {
        AND, OR
    }

    private String paramName;
    /**
     * Holds the raw text after '=' without conversion, so a BTW value such as 0&&99 stays one
     * string.
     */
    private Object paramValue;
    private FieldType fieldType;
    private OperationModel operationMode;
    private JoinModel joinModel;

    public QueryFilterParam(String paramName, Object paramValue, FieldType fieldType, OperationModel operationMode,
                            JoinModel joinModel) {
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.fieldType = fieldType;
        this.operationMode = operationMode;
        this.joinModel = joinModel;
    }

    public String getParamName() {
        return paramName;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public OperationModel getOperationMode() {
        return operationMode;
    }

    public JoinModel getJoinModel() {
        return joinModel;
    }
}
