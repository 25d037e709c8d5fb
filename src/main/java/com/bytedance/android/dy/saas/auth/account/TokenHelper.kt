/*
 * Stores a Token in the encrypted SecStorage file "sp_token" and reads it back field by field.
 * init must run first. Until then secStorage is null, so saveToken silently does nothing and
 * fetchToken returns Empty.
 */
package com.bytedance.android.dy.saas.auth.account

import android.content.Context
import com.bytedance.android.dy.saas.auth.Token
import com.bytedance.android.dy.saas.auth.utils.SecStorage
import com.bytedance.android.dy.saas.auth.utils.getSecStorage

object TokenHelper {

    private val Empty: Token = Token("", "", 0, 0, "")
    private var secStorage: SecStorage? = null
    fun init(context: Context, secKey: String) {
        secStorage = getSecStorage(context, "sp_token", Context.MODE_PRIVATE, secKey)
    }

    /**
     * A null token encodes every field as null. SharedPreferences treats a null string as a
     * removal, so fetchToken then falls back to its defaults.
     */
    fun saveToken(token: Token? = Empty) {
        secStorage?.edit()?.apply {
            putString("access_token", token?.accessToken)
            putString("open_id", token?.openId)
            putLong("expire_at", token?.expireAt)
            putLong("refresh_token_expire_at", token?.refreshTokenExpireAt)
            putString("refresh_token", token?.refreshToken)
            apply()
        }
    }

    fun fetchToken(): Token {
        return secStorage?.let {
            Token(
                it.getString("access_token", ""),
                it.getString("open_id", ""),
                it.getLong("expire_at", 0L),
                it.getLong("refresh_token_expire_at", 0L),
                it.getString("refresh_token", "")
            )
        } ?: Empty
    }
}
