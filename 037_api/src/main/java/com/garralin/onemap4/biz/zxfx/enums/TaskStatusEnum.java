/*
 * Fixed set of task states, each pairing the integer code stored in TbZxfxTaskManage.status with a
 * display name.
 */
package com.garralin.onemap4.biz.zxfx.enums;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The states of an online-analysis task.
 */
public enum TaskStatusEnum {

    WAITING(0, "等待"),
    RUNNING(1, "运行中"),
    SUCCESS(2, "成功"),
    FAILED(3, "失败");

    private final int code;
    private final String name;

    TaskStatusEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Every state as {code, name}. */
    public static List<Map<String, Object>> getAllType() {
        // Builds a new list of new maps on every call, in declaration order, so queryStatus can
        // add a count key without touching shared data.
        List<Map<String, Object>> list = new ArrayList<>();
        for (TaskStatusEnum status : values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", status.code);
            item.put("name", status.name);
            list.add(item);
        }
        return list;
    }
}
