package com.kwai.auth;

import com.kwai.auth.common.InternalResponse;

/**
 * Stand-in for the Kuaishou open SDK (a sign-in service, not rebuilt): the sign-in's outcome.
 */
public interface ILoginListener {

    void onSuccess(InternalResponse response);

    void onFailed(String message, int code, String info);

    void onCancel();
}
