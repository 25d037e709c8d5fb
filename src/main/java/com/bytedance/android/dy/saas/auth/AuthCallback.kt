package com.bytedance.android.dy.saas.auth

/**
 * Result of a Douyin authorization or token refresh.
 */
interface AuthCallback {

    fun onAuth(token: Token, authChannel: String?)

    fun onCancel(errorCode: String)

    fun onRefreshTokenExpired()
}
