/*
 * Holds one announcement: title, content, optional status, creation time and image URLs.
 */
package cn.renridor.android

data class AnnouncementItem(
    val id: Int,
    val title: String,
    val content: String,
    val status: String?,
    val createdAt: String,
    val imageUrl: String?,
    val imageUrls: List<String>,
)
