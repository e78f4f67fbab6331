/*
 * Holds one product's display and purchase fields, most of them nullable, and derives text and
 * launch targets from them. Display getters prefer explicit display fields, then values parsed out
 * of desc by descParts, then fixed fallback text. Purchase availability and the mini-program
 * launch name and path each take the first non-blank source in a fixed order.
 */
package cn.renridor.android

data class SupplyProduct(
    val id: String,
    val title: String,
    val desc: String?,
    val displayDesc: String?,
    val price: String?,
    val displayPrice: String?,
    val tag: String?,
    val icon: String?,
    val theme: String?,
    val productId: String?,
    val miniProgramUserName: String?,
    val storeAppId: String?,
    val miniProgramPathOverride: String?,
    val miniProgramPath: String?,
    val productPath: String?,
    val promotionLink: String?
) {
    // Splits a leading "¥..." price segment off the description, if present.
    private val descParts: Pair<String?, String?>
        get() {
            // Trimming and then orEmpty makes a null desc and a whitespace-only desc both yield a
            // null pair.
            val raw = desc?.trim().orEmpty()
            if (raw.isEmpty()) return null to null
            // For example, "¥19.9 · Fresh · Daily" splits into three parts, giving price "¥19.9"
            // and text "Fresh · Daily".
            val parts = raw.split(" · ")
            val first = parts.firstOrNull()
            val price = first?.takeIf { it.startsWith("¥") }
            // If the price is the only segment, the text stays the whole raw string, so "¥5" gives
            // ("¥5", "¥5").
            val text = if (price != null && parts.size > 1) {
                parts.drop(1).joinToString(" · ")
            } else {
                raw
            }
            return price to text
        }

    fun getDisplayDescription(): String {
        // The trim and ifEmpty catch a blank displayDesc, which the elvis chain alone would pass
        // through because it is non-null.
        return (displayDesc ?: descParts.second ?: "微信小店自营好物").trim().ifEmpty { "微信小店自营好物" }
    }

    fun getDisplayPriceText(): String {
        // A blank result at the end of this chain shows the "¥--" placeholder.
        return (displayPrice ?: price ?: descParts.first).orEmpty().trim().ifEmpty { "¥--" }
    }

    fun getBadgeText(): String {
        return tag?.trim().orEmpty().ifEmpty { "精选" }
    }

    val hasConfiguredPurchase: Boolean
        get() {
            // This checks the derived launch path, so a non-http productPath or a lone productId
            // is enough here.
            val hasMiniProgram = !miniProgramUserName.isNullOrEmpty() && !miniProgramLaunchPath.isNullOrEmpty()
            val hasWebLink = !productPath.isNullOrEmpty() || !promotionLink.isNullOrEmpty()
            val hasChannelsProduct = !storeAppId.isNullOrEmpty() && !productId.isNullOrEmpty()
            return hasMiniProgram || hasWebLink || hasChannelsProduct
        }

    fun getHttpPromotionLink(): String? {
        // Only values starting with "http" are returned, which includes https links.
        return promotionLink?.trim()?.takeIf { it.startsWith("http") }
    }

    val miniProgramLaunchUserName: String?
        get() = miniProgramUserName?.trim()?.takeIf { it.isNotEmpty() } ?: storeAppId?.trim()?.takeIf { it.isNotEmpty() }

    val miniProgramLaunchPath: String?
        get() {
            miniProgramPathOverride?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            miniProgramPath?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            // Candidates starting with "http" are skipped here because they are web links, not
            // in-app paths.
            listOf(productPath, promotionLink).forEach { candidate ->
                val path = candidate?.trim().orEmpty()
                if (path.isNotEmpty() && !path.startsWith("http")) return path
            }
            val configuredProductId = productId?.trim().orEmpty()
            // As a last resort, a plugin path is built from the trimmed productId, and null is
            // returned when no source has text.
            return if (configuredProductId.isNotEmpty()) {
                "plugin-private://wx34345ae5855f892d/pages/productDetail/productDetail?productId=$configuredProductId"
            } else {
                null
            }
        }
}
