/*
 * Passes each launching intent to the Douyin open API, so its callbacks reach the handler from
 * getApiEventHandler. Subclasses can override that method to replace the default handler, which
 * finishes this activity.
 */
package com.bytedance.android.dy.saas.auth.handler

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

/**
 * Activity that passes the incoming Douyin authorization intent to an [IApiEventHandler].
 */
open class DefaultDouyinAuthorizeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DouYinOpenApiFactory.create(this).handleIntent(intent, getApiEventHandler(this))
    }

    open fun getApiEventHandler(activity: Activity): IApiEventHandler =
        DefaultAuthApiEventHandler(activity)
}
