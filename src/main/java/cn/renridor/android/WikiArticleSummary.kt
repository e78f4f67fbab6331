/*
 * Holds one wiki article card and turns its optional raw fields into display text, falling back to
 * today's date, a read count no lower than zero and a fixed default summary.
 */
package cn.renridor.android

import java.time.LocalDate

/**
 * Wiki 文章卡片数据。
 */
data class WikiArticleSummary(
    val date: String?,
    val filename: String?,
    val title: String,
    val summary: String?,
    val description: String?,
    val topic: String?,
    val articleUrl: String,
    val coverUrl: String?,
    val readCount: Int,
) {
    /**
     * 获取发布日期。
     *
     * @return 接口提供的日期或当天日期。
     */
    fun getDisplayDate(): String = date?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()

    /**
     * 获取阅读数文本。
     *
     * @return 阅读数展示文本。
     */
    fun getDisplayReadCount(): String = "${readCount.coerceAtLeast(0)} 阅读"

    /**
     * 获取摘要文本。
     *
     * @return 摘要或描述。
     */
    fun getDisplaySummary(): String {
        // Blank strings count as missing, so an empty summary falls through to description, then
        // to the fixed text.
        return summary?.takeIf { it.isNotBlank() }
            ?: description?.takeIf { it.isNotBlank() }
            ?: "查看品种知识、科学饲养和最新发布的百科文章"
    }
}
