package com.garralin.atlas.uis.utils;

/**
 * PermissionResponse that also carries the total row count of a list.
 */
public class PermissionCountResponse extends PermissionResponse {
    protected long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
