/*
 * Click action that, when invoked, stores its announcement in the shared selection state,
 * replacing any earlier selection.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class AnnouncementSelectAction(
    val announcement: AnnouncementItem,
    val selectedAnnouncement: MutableState<AnnouncementItem?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedAnnouncement.value = announcement
    }
}
