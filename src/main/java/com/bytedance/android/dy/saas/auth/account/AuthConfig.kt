/*
 * Settings for the authorization request; clientKey is also used later for the code exchange.
 */
package com.bytedance.android.dy.saas.auth.account

data class AuthConfig(
    val clientKey: String,
    val scope: String,
    val callerLocalEntry: String
)
