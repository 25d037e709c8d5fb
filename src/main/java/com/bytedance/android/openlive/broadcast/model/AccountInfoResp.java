/*
 * Carries an account's nickname and its avatar image addresses in three sizes, together with the
 * status code and prompt text it inherits.
 */
package com.bytedance.android.openlive.broadcast.model;

public class AccountInfoResp extends BaseResponse {

    public String nickName;

    public String avatarThumb;

    public String avatarMedium;

    public String avatarLarge;
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * These overrides return the same inherited fields as BaseResponse, so they behave exactly
     * like the parent's getters.
     */
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getPrompts() {
        return prompts;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public String getAvatarMedium() {
        return avatarMedium;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }


}
