/*
 * Receives Douyin open-SDK callbacks for the hosting activity and reports each authorization
 * outcome to AccountManager.onAuthCodeUpdate. A successful response passes the auth code, host-app
 * pattern and state. A cancel or any other failure passes a null code with an error text built
 * from the pattern, error code and message. An error intent reports a null code with a fixed
 * reason.
 */
package com.bytedance.android.dy.saas.auth.handler

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.bytedance.android.dy.saas.auth.account.AccountManager
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class DefaultAuthApiEventHandler(private val activity: Activity) : IApiEventHandler {
    companion object {
        internal const val TAG = "AuthApiEventHandler"
    }

    override fun onReq(req: BaseReq?) {
        // do nothing
    }

    override fun onErrorIntent(intent: Intent?) {
        AccountManager.onAuthCodeUpdate(null, "onErrorIntent")
    }

    /**
     * Handles the authorization result and closes the hosting activity.
     *
     * @param resp
     */
    override fun onResp(resp: BaseResp?) {
        // type 2 is an authorization response
        if (resp?.type == 2) {
            // The cast relies on type 2 always being an Authorization.Response; any other class
            // with that type would throw ClassCastException.
            resp as Authorization.Response
            Log.e(TAG, "onResp: isSuccess=${resp.isSuccess}, auth code is ${resp.authCode}")
            resp.let {
                // The host-app pattern is null when extras is absent and empty when the key is
                // missing.
                val pattern = it.extras?.getString("aweme_auth_host_app", "")
                when {
                    it.isSuccess -> {
                        Log.d(TAG, "授权成功，获得权限：${it.grantedPermissions}")
                        AccountManager.onAuthCodeUpdate(it.authCode, null, pattern, it.state)
                    }
                    it.isCancel -> {
                        AccountManager.onAuthCodeUpdate(
                            null,
                            "user cancel ---auth_pattern : |$pattern| ---error_code:${it.errorCode}---error_msg:${it.errorMsg}",
                            pattern
                        )
                        Log.d(TAG, "取消授权${it.grantedPermissions}")
                    }
                    else -> {
                        AccountManager.onAuthCodeUpdate(
                            null,
                            "unknown ---auth_pattern : |$pattern| ---error_code:${it.errorCode}---error_msg:${it.errorMsg}",
                            pattern
                        )
                        Log.e(TAG, "授权失败${it.errorMsg}")
                    }
                }
            }
            // Only type 2 responses reach this line, so error intents and other response types
            // leave the activity open.
            activity.finish()
        }
    }
}
