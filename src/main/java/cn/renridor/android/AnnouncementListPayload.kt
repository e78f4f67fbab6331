/*
 * Wraps a list of announcements as a single payload value.
 */
package cn.renridor.android

data class AnnouncementListPayload(
    val announcements: List<AnnouncementItem>,
)
