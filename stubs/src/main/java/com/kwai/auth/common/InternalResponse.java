package com.kwai.auth.common;

/**
 * Stand-in for the Kuaishou open SDK (a sign-in service, not rebuilt): the one-time code of a
 * sign-in.
 */
public class InternalResponse {

    private final String code;

    public InternalResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
