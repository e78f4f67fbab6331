/*
 * Immutable, module-internal record of four strings: id, title, content and action text.
 */
package cn.renridor.android

internal data class FeedbackFaqItem(
    val id: String,
    val title: String,
    val content: String,
    val actionText: String
)
