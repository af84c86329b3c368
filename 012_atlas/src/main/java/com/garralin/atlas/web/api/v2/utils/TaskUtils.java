/*
 * Strips every hyphen from a task id, e.g. "a-b-c" becomes "abc".
 */
package com.garralin.atlas.web.api.v2.utils;

import org.apache.commons.lang3.StringUtils;

public class TaskUtils {

    public static String removeDelimiter(String taskId) {
        return StringUtils.replace(taskId, "-", "");
    }
}
