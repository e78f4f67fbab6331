/*
 * Normalizes a profile avatar URL: blank input and one default image path give null, and
 * plain-http URLs on two qlogo hosts become https.
 */
package cn.renridor.android

import java.net.URI

fun profileAvatarUrl(rawUrl: String?): String? {
    val trimmed = rawUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (trimmed.removePrefix("/") == "images/remix/user-line.png") return null
    val uri = runCatching { URI(trimmed) }.getOrNull() ?: return trimmed
    // Everything from the first colon is kept, so only the scheme text changes; unparseable input
    // was already returned trimmed.
    return if (
        uri.scheme.equals("http", ignoreCase = true) &&
        setOf("wx.qlogo.cn", "thirdwx.qlogo.cn").contains(uri.host?.lowercase())
    ) {
        "https${trimmed.substring(trimmed.indexOf(':'))}"
    } else {
        trimmed
    }
}
