/*
 * Produces uppercase hex SHA-1 and MD5 digests, plus AES/ECB string encryption with Base64 output,
 * for SecStorage to hash keys and encrypt values. encrypt and decrypt use the UTF-8 bytes of key
 * directly as the AES key, so the key must be 16, 24 or 32 bytes long.
 */
package com.bytedance.android.dy.saas.auth.utils

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    fun sha1Hex(input: String) = hashString("SHA-1", input)

    fun md5Hex(input: String) = hashString("MD5", input)

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789ABCDEF"
        // In Kotlin, toByteArray without an argument encodes as UTF-8.
        val bytes = MessageDigest.getInstance(type).digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Each byte becomes two hex characters, high nibble first. Masking with 0x0f drops the
            // sign bits, so byte -1 gives i = -1, indices 15 and 15, and appends "FF".
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }

    fun decrypt(content: String, key: String): String {
        val keySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF8")), "AES")
        val decodeBytes = Base64.decode(content, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        // A wrong key or bad padding throws here, and invalid Base64 has already thrown in decode.
        return String(cipher.doFinal(decodeBytes), Charset.forName("UTF8"))
    }

    fun encrypt(content: String, key: String): String {
        val encryptKey = key.toByteArray(Charset.forName("UTF8"))
        val encodeKey = SecretKeySpec(encryptKey, "AES")
        val encryptedData = content.toByteArray(Charset.forName("UTF8"))
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, encodeKey)
        return Base64.encodeToString(cipher.doFinal(encryptedData), Base64.NO_WRAP)
    }

}
