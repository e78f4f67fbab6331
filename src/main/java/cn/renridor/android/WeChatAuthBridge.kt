/*
 * Wraps the WeChat SDK for sign-in and mini program launches, sharing one lazily created IWXAPI
 * across every entry point. sendAuthRequest records a single pending sign-in: its callback, a
 * random state string and a main-thread timeout. The pending sign-in ends through
 * handleAuthResponse, handleNoResponse, the timeout or a failed send. Each of these ends in
 * complete, which clears the pending fields and posts the callback, so a sign-in reports at most
 * once. launchMiniProgram keeps no pending state and reports synchronously whether the launch
 * request was handed to WeChat.
 */
package cn.renridor.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID

/**
 * 处理客户端触发的微信授权与小程序跳转桥接。
 *
 * 仅完成微信 SDK 侧的授权收口与结果回传。
 */
object WeChatAuthBridge {
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    private const val SCOPE_USERINFO = "snsapi_userinfo"
    /**
     * Delay after which an unanswered sign-in fails through the timeout runnable.
     */
    private const val AUTH_TIMEOUT_MS = 60_000L

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built from the application context and reused by every method once set.
     */
    private var api: IWXAPI? = null
    /**
     * The three pending fields are set together in sendAuthRequest and cleared together in
     * complete, so only one sign-in is tracked at a time.
     */
    private var pendingCompletion: ((Result<String>) -> Unit)? = null
    private var pendingTimeout: Runnable? = null
    private var pendingState: String? = null

    /**
     * When an api already exists it is registered again and true is returned without checking that
     * result; otherwise the new api's registration result is returned.
     */
    fun registerApp(context: Context): Boolean {
        val appContext = context.applicationContext
        val existingApi = api
        if (existingApi != null) {
            existingApi.registerApp(WECHAT_APP_ID)
            return true
        }
        val createdApi = WXAPIFactory.createWXAPI(appContext, WECHAT_APP_ID, true)
        api = createdApi
        return createdApi.registerApp(WECHAT_APP_ID)
    }

    fun isInstalled(context: Context): Boolean {
        // Unlike the other entry points, an api created here is not registered.
        val existingApi = api ?: WXAPIFactory.createWXAPI(context.applicationContext, WECHAT_APP_ID, true).also {
            api = it
        }
        return existingApi.isWXAppInstalled
    }

    fun sendAuthRequest(context: Context, completion: (Result<String>) -> Unit) {
        val currentApi = api ?: WXAPIFactory.createWXAPI(context.applicationContext, WECHAT_APP_ID, true).also {
            api = it
            it.registerApp(WECHAT_APP_ID)
        }
        // Reported synchronously before any pending sign-in is touched, so an earlier request
        // stays pending.
        if (!currentApi.isWXAppInstalled) {
            completion(Result.failure(IllegalStateException("请先安装微信后再进行微信授权。")))
            return
        }
        // Fails any earlier sign-in before it is replaced; with none pending, complete only clears
        // the fields.
        complete(Result.failure(IllegalStateException("已取消上一笔微信授权，请重试。")))

        // A fresh value per request, compared against the response's state in handleAuthResponse.
        val state = UUID.randomUUID().toString()
        pendingState = state
        pendingCompletion = completion

        val timeout = Runnable {
            complete(Result.failure(IllegalStateException("微信授权未返回结果，请重试。")))
        }
        pendingTimeout = timeout
        mainHandler.postDelayed(timeout, AUTH_TIMEOUT_MS)

        val request = SendAuth.Req().apply {
            scope = SCOPE_USERINFO
            this.state = state
        }
        // A rejected send fails at once, and complete also removes the timeout posted above.
        if (!currentApi.sendReq(request)) {
            complete(Result.failure(IllegalStateException("无法打开微信授权，请稍后重试。")))
        }
    }

    fun launchMiniProgram(
        context: Context,
        userName: String,
        path: String?,
        completion: (Boolean, String?) -> Unit,
    ) {
        val normalizedUserName = userName.trim()
        if (normalizedUserName.isEmpty()) {
            completion(false, "暂时无法打开微信小程序，请稍后再试。")
            return
        }
        val currentApi = api ?: WXAPIFactory.createWXAPI(context.applicationContext, WECHAT_APP_ID, true).also {
            api = it
            it.registerApp(WECHAT_APP_ID)
        }
        if (!currentApi.isWXAppInstalled) {
            completion(false, "请先安装微信后再购买")
            return
        }

        // The request fields are assigned by reflection; a null path is sent as an empty string.
        val request = WXLaunchMiniProgram.Req().apply {
            setPublicField("userName", normalizedUserName)
            setPublicField("path", path?.trim().orEmpty())
            setPublicField("miniprogramType", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
        }
        val sent = currentApi.sendReq(request)
        // True means only that WeChat accepted the request, not that the mini program opened.
        completion(sent, if (sent) null else "无法打开微信小程序，请稍后重试")
    }

    fun handleAuthResponse(resp: SendAuth.Resp) {
        val expectedState = pendingState
        // Rejects only when both states are non-blank and differ; if either side is missing, the
        // response is accepted.
        if (!expectedState.isNullOrBlank() && !resp.state.isNullOrBlank() && resp.state != expectedState) {
            complete(Result.failure(IllegalStateException("微信授权状态校验失败，请重试。")))
            return
        }
        // ERR_OK with a blank code falls through to the generic failure below.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrBlank()) {
            complete(Result.success(resp.code))
            return
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            complete(Result.failure(IllegalStateException("已取消微信授权。")))
            return
        }
        complete(Result.failure(IllegalStateException(resp.errStr?.takeIf { it.isNotBlank() } ?: "微信授权失败，请稍后重试。")))
    }

    fun handleNoResponse() {
        complete(Result.failure(IllegalStateException("微信授权未返回结果，请重试。")))
    }

    /**
     * Fields are cleared before the callback runs, so a second call finds nothing pending and does
     * nothing. The callback is posted, so it runs after this call returns, even on the main
     * thread.
     */
    private fun complete(result: Result<String>) {
        val completion = pendingCompletion
        val timeout = pendingTimeout
        pendingCompletion = null
        pendingTimeout = null
        pendingState = null
        timeout?.let(mainHandler::removeCallbacks)
        completion?.let { cb ->
            mainHandler.post { cb(result) }
        }
    }

    /**
     * Uses Java reflection on a public field; a missing field makes getField throw
     * NoSuchFieldException.
     */
    private fun Any.setPublicField(name: String, value: Any?) {
        javaClass.getField(name).set(this, value)
    }
}
