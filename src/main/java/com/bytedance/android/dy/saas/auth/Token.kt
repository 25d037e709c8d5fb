package com.bytedance.android.dy.saas.auth

/**
 * An access token with its open id, refresh token and expiry times (ms since the epoch).
 */
class Token(
    val accessToken: String?,
    openID: String?,
    expiresAt: Long,
    refreshTokenExpiredAt: Long,
    val refreshToken: String?
) {
    val openId = openID
    val expireAt = expiresAt
    val refreshTokenExpireAt = refreshTokenExpiredAt
}
