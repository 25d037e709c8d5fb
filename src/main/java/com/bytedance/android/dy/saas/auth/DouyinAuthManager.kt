package com.bytedance.android.dy.saas.auth

import android.app.Activity
import android.content.Context
import com.bytedance.android.dy.saas.auth.account.AccountManager
import com.bytedance.android.dy.saas.auth.account.AuthConfig
import com.bytedance.android.dy.saas.auth.account.TokenHelper

/**
 * Entry of the Douyin authorization: keeps the client key and the token storage.
 */
object DouyinAuthManager {

    private var clientKey: String = ""

    /**
     * Starts the token storage, encrypted with the client key.
     */
    fun init(context: Context, clientKey: String) {
        this.clientKey = clientKey
        TokenHelper.init(context, clientKey)
    }

    fun requestAuth(activity: Activity, callback: AuthCallback?, scope: String, callerLocalEntry: String) {
        AccountManager.requestAuth(activity, AuthConfig(clientKey, scope, callerLocalEntry), callback)
    }

    /**
     * The stored token, or null when no access token is stored.
     */
    fun fetchToken(): Token? = TokenHelper.fetchToken().takeUnless { it.accessToken.isNullOrEmpty() }

    /**
     * A null token signs out.
     */
    fun saveToken(token: Token?) {
        TokenHelper.saveToken(token)
    }
}
