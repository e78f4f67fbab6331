package cn.renridor.android

/**
 * Wiki 文章列表载荷。
 */
data class WikiArticleListPayload(
    val items: List<WikiArticleSummary>,
    val hasMore: Boolean
)
