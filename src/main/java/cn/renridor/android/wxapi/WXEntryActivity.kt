/*
 * Receives WeChat OpenSDK callbacks and passes authorization responses to WeChatAuthBridge. Both
 * onCreate and onNewIntent route the intent through handleIntent; when the SDK cannot handle it,
 * the bridge is told no response arrived and the activity finishes.
 */
package cn.renridor.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.renridor.android.WeChatAuthBridge
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 OpenSDK 回调入口。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see this callback, not the launching one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onReq(req: BaseReq) {
        // 不处理微信主动发起的请求。
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            WeChatAuthBridge.handleAuthResponse(resp)
        }
        // Finishes for every response type, so responses other than authorization are dropped.
        finish()
    }

    /**
     * 解析微信回传 Intent。
     *
     * @param intent 原始回调 Intent。
     */
    private fun handleIntent(intent: Intent?) {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        if (intent == null || !api.handleIntent(intent, this)) {
            WeChatAuthBridge.handleNoResponse()
            finish()
        }
    }
}
