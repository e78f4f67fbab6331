package cn.renridor.android

/**
 * Wiki 每日推荐载荷。
 */
data class WikiDailyRecommendationPayload(
    val recommendation: WikiArticleSummary?
)
