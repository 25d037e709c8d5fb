/*
 * Runs the two token flows of Douyin open login. requestAuth stores the config and callback,
 * creates a random state and starts authorization; the app then passes the returned code to
 * onAuthCodeUpdate, which checks the state and exchanges the code for a token over HTTP.
 * refreshToken trades a refresh token for a new token on a separate path. Both paths turn the
 * reply into a Token with absolute expiry times, save it through TokenHelper and report through
 * AuthCallback. The code-exchange path keeps its config, callback and state in shared singleton
 * fields, so requestAuth must run before onAuthCodeUpdate.
 */
package com.bytedance.android.dy.saas.auth.account

import android.app.Activity
import com.bytedance.android.dy.saas.auth.AuthCallback
import com.bytedance.android.dy.saas.auth.Token
import com.bytedance.android.dy.saas.auth.account.network.AuthNetworkClient
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.google.gson.Gson
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Single shared instance: a second requestAuth before the first finishes replaces the stored
 * config, callback and state, so a code from the earlier request no longer passes the state check.
 */
object AccountManager {

    private val gson = Gson()

    /**
     * Kept from the last requestAuth; only its clientKey is read later, when the code is
     * exchanged.
     */
    private var authConfig: AuthConfig? = null

    /**
     * Callback of the pending code-exchange flow; callBackAndSetNull clears it after each reported
     * result, so each requestAuth gets at most one result.
     */
    private var currentAuthCallback: AuthCallback? = null

    /**
     * State of the pending request: set in requestAuth, compared in onAuthCodeUpdate and cleared
     * on a match, so the same state is accepted only once.
     */
    private var authState: String? = null

    /**
     * Must run before onAuthCodeUpdate, because it sets the fields that method reads; the outcome
     * is reported later through authCallback, once onAuthCodeUpdate receives the code.
     */
    fun requestAuth(activity: Activity, authConfig: AuthConfig, authCallback: AuthCallback?) {
        this.authConfig = authConfig
        currentAuthCallback = authCallback
        //1.依次创建DouYinOpenApi 以及 Authorization.Request 对象
        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        val request = Authorization.Request()
        //2.配置登录请求的参数scope state
        request.scope = authConfig.scope
        //用于标识请求的唯一性，若第三方授权回调接口的 state 参数与发起时一致，则可认为该回调来自之前的请求。可以使用它来做数据校验
        // ，防止跨站请求伪造攻击
        authState = UUID.randomUUID().toString()
        request.state = authState
        request.callerLocalEntry = authConfig.callerLocalEntry
        //3.执行请求
        douYinOpenApi.authorize(request)
    }

    /**
     * Unlike requestAuth, this leaves the stored config, callback and state untouched; the given
     * callback receives the result directly.
     */
    fun refreshToken(refreshToken: String, clientKey: String, authCallback: AuthCallback?) {
        refreshAccessToken(refreshToken, clientKey, authCallback)
    }

    //授权返回 code 后调用，用 code 换取 access_token；code 为空时以 onCancel 回调，authChannel 是调用方传入的标识；
    //state 与发起请求时不一致（他人伪造或之前请求的应答）的 code 不予换取
    fun onAuthCodeUpdate(authCode: String? = null, errorMsg: String? = "", authChannel: String? = "", state: String? = null) {
        // An empty or missing code counts as a cancel and clears the stored callback before any
        // state check. With errorMsg "denied" and authChannel "live" the message ends in
        // "denied$live"; with an empty channel the "$" part is left out.
        if (authCode.isNullOrEmpty()) {
            callBackAndSetNull {
                currentAuthCallback?.onCancel("onAuthCodeUpdate authCode is null : $errorMsg${if (!authChannel.isNullOrEmpty()) "$$authChannel" else ""}")
            }

            return
        }
        // A missing or different state returns silently: no callback fires and the stored callback
        // stays set, so a later matching code can still finish the flow.
        if (state.isNullOrEmpty() || state != authState) {
            return
        }
        // Cleared before the network call, so a repeated delivery of the same code and state is
        // ignored.
        authState = null

        // If requestAuth never ran, authConfig is null and nothing happens, not even a callback.
        authConfig?.clientKey?.let {
            getAccessToken(authCode, it, authChannel)
        }
    }

    /**
     * 使用 code 换取 access_token
     * 用 client_key 与 code 拼接一个URL,访问这个URL地址，获取AccessToken信息
     */
    private fun getAccessToken(authCode: String, clientKey: String, authChannel: String?) {
        // Code exchange is a GET with client_key, code and grant_type=authorization_code as query
        // parameters.
        val url =
            "$GET_ACCESS_TOKEN_PATH?client_key=$clientKey&code=$authCode&grant_type=authorization_code"
        AuthNetworkClient.doGet(url, mutableMapOf("clientkey" to clientKey),
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // A network or I/O failure ends the flow with onCancel carrying the exception
                    // text.
                    callBackAndSetNull {
                        currentAuthCallback?.onCancel("getAccessToken error : $e")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx status closes the response here, because the body is never read on
                    // this path.
                    if (!response.isSuccessful) {
                        response.close()
                        callBackAndSetNull {
                            currentAuthCallback?.onCancel("getAccessToken response is not successful")
                        }
                        return
                    }
                    // The reply is parsed in two steps: first the outer AuthAccessTokenResponse,
                    // then its data into AuthAccessToken. A missing body or data falls through to
                    // the "has no data" cancel below.
                    val resp = response.body?.let { gson.fromJson(it.string(), AuthAccessTokenResponse::class.java) }
                    resp?.data?.let {
                        val token = gson.fromJson(it, AuthAccessToken::class.java)

                        // Only error code 0 counts as success; a missing code is a failure too.
                        if (token?.errorCode == null || token?.errorCode != 0L) {
                            callBackAndSetNull {
                                currentAuthCallback?.onCancel("getAccessToken error : ${token?.errorCode} ${token?.description}")
                            }
                        } else if (token?.accessToken.isNullOrEmpty()) {
                            // Even with code 0, an empty access token is reported as a cancel.
                            callBackAndSetNull {
                                currentAuthCallback?.onCancel("getAccessToken accessToken is empty : ${token?.description}")
                            }
                        } else {
                            // Lifetimes in seconds become absolute epoch-millisecond times through
                            // convertExpiresAt.
                            val newToken = Token(
                                accessToken = token.accessToken,
                                openID = token.openId,
                                expiresAt = convertExpiresAt(token.expiresIn),
                                refreshTokenExpiredAt = convertExpiresAt(
                                    token.refreshExpiresIn
                                ),
                                refreshToken = token.refreshToken
                            )

                            TokenHelper.saveToken(newToken)

                            // The authChannel given to onAuthCodeUpdate reaches onAuth unchanged.
                            callBackAndSetNull {
                                currentAuthCallback?.onAuth(newToken, authChannel)
                            }
                        }
                    } ?: callBackAndSetNull {
                        // Reached when the body, the parsed outer response or its data is null.
                        currentAuthCallback?.onCancel("getAccessToken response has no data")
                    }
                }
            })
    }

    /**
     * Turns a lifetime in seconds into an absolute time in epoch milliseconds: expiresIn 7200 at
     * now 1,000,000 ms gives 1,000,000 + 7,200,000 = 8,200,000. A null lifetime gives 0.
     */
    private fun convertExpiresAt(expiresIn: Long?) =
        expiresIn?.let {
            System.currentTimeMillis() + it * 1000
        } ?: 0L

    /**
     * 刷新refreshAccessToken
     */
    private fun refreshAccessToken(oldRefreshToken: String, clientKey: String, authCallback: AuthCallback?) {
        // Refresh is a GET with client_key, grant_type=refresh_token and the old refresh token as
        // query parameters.
        val url = "$REFRESH_TOKEN_PATH?client_key=$clientKey&grant_type=refresh_token&refresh_token=$oldRefreshToken"
        // Here the second argument of doGet keeps its default value, unlike in the code exchange.
        AuthNetworkClient.doGet(url, callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // Results on this path go straight to the given callback; currentAuthCallback is
                // neither used nor cleared.
                authCallback?.onCancel("refreshAccessToken error : $e")
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    authCallback?.onCancel("refreshAccessToken response is not successful")
                    return
                }
                // Same two-step parse as the code exchange, into RefreshTokenResponse and then
                // RefreshToken.
                val resp = response.body?.let { gson.fromJson(it.string(), RefreshTokenResponse::class.java) }
                resp?.data?.let {
                    val refreshToken = gson.fromJson(it, RefreshToken::class.java)
                    if (refreshToken?.errorCode == null || refreshToken?.errorCode != 0L) {
                        // Error code 10010 gets a fixed expired-refresh-token message; any other
                        // non-zero or missing code reports its code and description.
                        if (refreshToken?.errorCode == 10010L) {
                            authCallback?.onCancel("refreshAccessToken refresh_token is expired")
                        } else {
                            authCallback?.onCancel("refreshAccessToken error : ${refreshToken?.errorCode} ${refreshToken?.description}")
                        }
                    } else if (refreshToken?.accessToken.isNullOrEmpty()) {
                        authCallback?.onCancel("refreshAccessToken accessToken is empty : ${refreshToken?.description}")
                    } else {
                        // Built the same way as in getAccessToken; the Token holds the refresh
                        // token from the reply, not the old one passed in.
                        val token = Token(
                            accessToken = refreshToken.accessToken,
                            openID = refreshToken.openId,
                            expiresAt = convertExpiresAt(refreshToken.expiresIn),
                            refreshTokenExpiredAt = convertExpiresAt(
                                refreshToken.refreshExpiresIn
                            ),
                            refreshToken = refreshToken.refreshToken
                        )

                        TokenHelper.saveToken(token)

                        // The refresh path passes an empty channel to onAuth.
                        authCallback?.onAuth(token, "")
                    }
                } ?: authCallback?.onCancel("refreshAccessToken response has no data")
            }
        })
    }

    /**
     * Runs the block first and clears the field afterwards, so the block can still read
     * currentAuthCallback; every result of the code-exchange flow passes through here.
     */
    private inline fun callBackAndSetNull(block: () -> Unit) {
        block.invoke()
        currentAuthCallback = null
    }

    //用 code 换取 access_token 的接口地址
    private const val GET_ACCESS_TOKEN_PATH = "https://webcast-open.douyin.com/webcast/openapi/oauth/"

    //刷新 access_token 的接口地址
    private const val REFRESH_TOKEN_PATH = "https://open.douyin.com/oauth/refresh_token/"

}
