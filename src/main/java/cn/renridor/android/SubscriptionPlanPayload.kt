/*
 * Describes one plan and derives its display text, with fixed fallbacks.
 */
package cn.renridor.android

data class SubscriptionPlanPayload(
    val id: String,
    val title: String,
    val tier: String?,
    val teamLevel: String?,
    val durationDays: Int?,
    val amount: String?,
    val description: String?
) {
    /**
     * A null or blank amount shows the placeholder; "30" becomes "¥30".
     */
    val displayPrice: String
        get() = amount?.takeIf { it.isNotBlank() }?.let { "¥$it" } ?: "价格配置中"

    /**
     * A non-blank description wins; otherwise tier "team" picks by teamLevel, and any other tier
     * gets the personal text.
     */
    val displaySubtitle: String
        get() = description?.takeIf { it.isNotBlank() } ?: if (tier == "team") {
            if (teamLevel == "advanced") "团队协作高级版，适合多角色管理" else "团队协作基础版，适合小团队"
        } else {
            "个人高级权益，适合单人管理"
        }
}
