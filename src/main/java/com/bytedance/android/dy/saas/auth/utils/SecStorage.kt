/*
 * Wraps SharedPreferences so that each key is stored as its SHA-1 hex and each value is
 * AES-encrypted under a key derived from the plain key plus secKey. Longs are stored as encrypted
 * decimal strings. Writes go through Editor, which collects put calls until apply. Reads decrypt
 * the value and fall back to defVal when the entry is absent or empty.
 */
package com.bytedance.android.dy.saas.auth.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * A SharedPreference wrapper that encodes the key/value pairs.
 */
class SecStorage(private val sp: SharedPreferences, private val secKey: String) {

    companion object {
        fun hash(key: String): String {
            return EncryptUtils.sha1Hex(key)
        }

        fun encode(value: String?, key: String, secKey: String): String? {
            return value?.let {
                // The AES key is the first 16 hex characters of SHA-1(key + secKey), a 16-byte
                // AES-128 key that differs for each preference key.
                return EncryptUtils.encrypt(it, EncryptUtils.sha1Hex(key + secKey).substring(0, 16))
            }
        }

        fun decode(encodedValue: String?, key: String, secKey: String): String? {
            return EncryptUtils.decrypt(
                encodedValue ?: return null,
                EncryptUtils.sha1Hex(key + secKey).substring(0, 16)
            )
        }
    }

    fun edit(): Editor {
        return Editor(sp.edit(), secKey)
    }

    class Editor(private val edit: SharedPreferences.Editor, private val secKey: String) {
        fun putString(key: String, value: String?): Editor {
            edit.putString(hash(key), encode(value, key, secKey))
            return this
        }

        fun putLong(key: String, value: Long?): Editor {
            // For example, 3600 is stored as the encrypted text "3600", and getLong parses it
            // back.
            edit.putString(hash(key), encode(value?.toString(), key, secKey))
            return this
        }

        fun apply() {
            edit.apply()
        }
    }

    fun getString(key: String, defVal: String): String {
        sp.getString(hash(key), null)?.let {
            // A decryption failure throws rather than returning defVal.
            if (it.isNotEmpty()) return decode(it, key, secKey) ?: defVal
        }
        return defVal
    }

    fun getLong(key: String, defVal: Long): Long {
        // toLong throws NumberFormatException if the decrypted text is not a decimal number.
        sp.getString(hash(key), null)?.let { if(it.isNotEmpty()) return decode(it, key, secKey)?.toLong() ?: defVal }
        return defVal
    }
}

/**
 * The [SecStorage] over the SharedPreferences file [name].
 */
fun getSecStorage(context: Context, name: String, mode: Int, secKey: String): SecStorage =
    SecStorage(context.getSharedPreferences(name, mode), secKey)
