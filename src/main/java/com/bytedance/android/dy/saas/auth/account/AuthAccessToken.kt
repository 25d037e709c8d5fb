/*
 * Gson model of the data part of the code-exchange reply, read by getAccessToken; error_code 0
 * with a non-empty access_token means success, and both lifetimes are in seconds.
 */
package com.bytedance.android.dy.saas.auth.account

import com.google.gson.annotations.SerializedName

class AuthAccessToken(
    @SerializedName("refresh_token")
    val refreshToken: String?,

    @SerializedName("scope")
    val scope: String?,

    @SerializedName("access_token")
    val accessToken: String?,

    @SerializedName("description")
    val description: String,

    @SerializedName("error_code")
    val errorCode: Long?,

    @SerializedName("expires_in")
    val expiresIn: Long?, //单位：秒

    @SerializedName("open_id")
    val openId: String?,

    @SerializedName("refresh_expires_in")
    val refreshExpiresIn: Long? //单位：秒
)
