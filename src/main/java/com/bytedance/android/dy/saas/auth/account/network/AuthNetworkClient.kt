package com.bytedance.android.dy.saas.auth.account.network

import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asynchronous GET for the authorization endpoints. When the system property open.platform.url is
 * set, requests for the platforms' hosts go to it instead, path and query kept.
 */
object AuthNetworkClient {

    private val client = OkHttpClient()

    private val PLATFORM_HOST = Regex("^https?://(webcast-open\\.douyin\\.com|open\\.douyin\\.com|open\\.kuaishou\\.com)")

    fun doGet(url: String, headers: Map<String, String> = emptyMap(), callback: Callback) {
        val base = System.getProperty("open.platform.url")
        val target = if (base.isNullOrEmpty()) url else PLATFORM_HOST.replaceFirst(url, base)
        val builder = Request.Builder().url(target)
        headers.forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).enqueue(callback)
    }
}
