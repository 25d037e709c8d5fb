package com.bytedance.android.dy.saas.auth.account

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Reply of the token refresh; data is parsed again into [RefreshToken].
 */
class RefreshTokenResponse(
    @SerializedName("data")
    val data: JsonObject?
)
