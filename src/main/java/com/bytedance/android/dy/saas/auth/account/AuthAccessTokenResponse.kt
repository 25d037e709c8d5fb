package com.bytedance.android.dy.saas.auth.account

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Reply of the code exchange; data is parsed again into [AuthAccessToken].
 */
class AuthAccessTokenResponse(
    @SerializedName("data")
    val data: JsonObject?
)
