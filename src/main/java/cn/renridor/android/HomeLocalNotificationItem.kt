/*
 * Holds one home-screen notification as plain fields. It derives two display values afresh on each
 * read: a time string from homeNotificationDisplayTime and a theme tint chosen by type.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class HomeLocalNotificationItem(
    val id: Long,
    val type: String,
    val title: String,
    val description: String,
    val parrotName: String,
    val time: String,
    val unread: Boolean,
    val createdAt: String,
    val announcementID: Int?,
    val route: String?,
) {
    val displayTime: String
        get() = homeNotificationDisplayTime(time, createdAt, description)

    /**
     * Any type other than the three listed, including an empty one, falls back to purple.
     */
    val tint: Color
        get() = when (type) {
            "system" -> PkTheme.infoBlue
            "feeding" -> PkTheme.warningOrange
            "health" -> PkTheme.primaryGreen
            else -> PkTheme.purple
        }
}
