/*
 * Holds one Elasticsearch error, nesting further errors through root_cause and caused_by.
 */
package com.garralin.atlas.eslog.vo;

/**
 * ES错误对象VO
 *
 */
public class ESErrorVO {
    public String type;
    public String reason;
    public ESErrorVO root_cause;
    public ESErrorVO caused_by;

    public ESErrorVO() {
    }

    @Override
    public String toString() {
        // Prints caused_by when present, else root_cause, recursing through nested errors; null
        // prints as null.
        return String.format("[%s] %s\n CausedBy: %s", this.type, this.reason, null != caused_by ? caused_by : root_cause);
    }
}
