package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens a product to buy: in WeChat's mini program when it names one, else its web link. A shop
 * that is not configured, or a product with neither, only says so.
 */
internal fun openSupplyProduct(context: Context, item: SupplyProduct, configured: Boolean) {
    val link = item.getHttpPromotionLink()
    val openLink = { url: String ->
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
    }
    val userName = item.miniProgramLaunchUserName
    val path = item.miniProgramLaunchPath
    when {
        !configured || !item.hasConfiguredPurchase -> Toast.makeText(context, "该商品暂未开放购买", Toast.LENGTH_SHORT).show()
        userName != null && path != null -> WeChatAuthBridge.launchMiniProgram(context, userName, path) { launched, message ->
            if (!launched && (link == null || !openLink(link))) {
                Toast.makeText(context, message ?: "暂时无法打开商品", Toast.LENGTH_SHORT).show()
            }
        }
        link == null || !openLink(link) -> Toast.makeText(context, "暂时无法打开商品", Toast.LENGTH_SHORT).show()
    }
}
