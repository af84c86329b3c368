/*
 * Enumerates the kinds of target an operation acts on, each paired with an unchanging display
 * label.
 */
package com.garralin.atlas.eslog.enums;

/**
 * 操作对象枚举
 *
 */
public enum OperationObjectEnum {
    SERVER("服务器"),
    DB("数据库"),
    DATA("数据"),
    SERVICE("服务"),
    GIS("GIS资源")
    ;

    private final String description;

    OperationObjectEnum(String des)
    {
        this.description = des;
    }
    public String getDescription()
    {
        return this.description;
    }
}
