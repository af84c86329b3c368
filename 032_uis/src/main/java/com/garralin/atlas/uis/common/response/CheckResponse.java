package com.garralin.atlas.uis.common.response;

/**
 * Answer of the login check: whether the caller is signed in.
 */
public class CheckResponse extends BaseResponse {
    private boolean checkResult;

    public boolean getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }
}
