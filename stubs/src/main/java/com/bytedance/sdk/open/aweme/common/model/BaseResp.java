package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/**
 * Stand-in for the Douyin open SDK (a sign-in service, not rebuilt): the Douyin app's answer.
 * errorCode 0 is a success, -2 a cancel.
 */
public abstract class BaseResp {

    public int errorCode;

    public String errorMsg;

    public Bundle extras;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
