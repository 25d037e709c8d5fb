package com.bytedance.android.dy.saas.auth.account.network

import com.bytedance.android.openlive.net.NetApi
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asynchronous GET for the authorization endpoints. When the system property open.platform.url is
 * set, requests for the platforms' hosts go to it instead, path and query kept.
 */
object AuthNetworkClient {

    private val client = OkHttpClient()

    fun doGet(url: String, headers: Map<String, String> = emptyMap(), callback: Callback) {
        val builder = Request.Builder().url(NetApi.resolve(url))
        headers.forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).enqueue(callback)
    }
}
