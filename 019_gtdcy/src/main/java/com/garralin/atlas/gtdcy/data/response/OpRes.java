package com.garralin.atlas.gtdcy.data.response;

/**
 * Outcome of one call: the success flag, the payload and, on failure, the error description.
 */
public class OpRes<T> {

    private String errorDesc;

    private T data;

    private boolean opRes;

    public OpRes(String errorDesc, T data, boolean opRes) {
        this.errorDesc = errorDesc;
        this.data = data;
        this.opRes = opRes;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public T getData() {
        return data;
    }

    public boolean isOpRes() {
        return opRes;
    }

    public String toString() {
        return "OpRes(errorDesc=" + this.getErrorDesc() + ", data=" + this.getData() + ", opRes=" + this.isOpRes() + ")";
    }
}
