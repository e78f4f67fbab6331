/*
 * Immutable record with an Int id, text, nullable contact and createdAt, image URLs and nested
 * FeedbackReplyItem replies.
 */
package cn.renridor.android

data class FeedbackMineItem(
    val id: Int,
    val content: String,
    val contact: String?,
    val createdAt: String?,
    val imageUrls: List<String>,
    val replies: List<FeedbackReplyItem>
)
