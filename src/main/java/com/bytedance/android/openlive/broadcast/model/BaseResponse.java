/*
 * Holds the status code and prompt text shared by response models such as AccountInfoResp.
 */
package com.bytedance.android.openlive.broadcast.model;

public class BaseResponse {
    public int statusCode;
    public String prompts;

    public int getStatusCode() {
        return statusCode;
    }

    public String getPrompts() {
        return prompts;
    }


}
