/*
 * Immutable record with a String id, text content and a nullable createdAt string.
 */
package cn.renridor.android

data class FeedbackReplyItem(
    val id: String,
    val content: String,
    val createdAt: String?
)
