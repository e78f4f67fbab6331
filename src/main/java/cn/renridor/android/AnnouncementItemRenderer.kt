package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class AnnouncementItemRenderer(
    private val items: List<AnnouncementItem>,
    private val selectedAnnouncement: MutableState<AnnouncementItem?>
) : Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Only probe the arguments whose change state the caller left undecided.
        if (changed and 0x0006 == 0) {
            dirty =
                dirty or
                    (if (composer.changed(itemScope)) 0x0004 else 0x0002)
        }
        if (changed and 0x0030 == 0) {
            dirty =
                dirty or
                    (if (composer.changed(index)) 0x0020 else 0x0010)
        }
        // Skips only when the masked bits equal 0x92. For example, dirty 0x12 gives 0x12, not
        // 0x92, so the item is drawn again.
        if (dirty and 0x0093 == 0x0092 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
            val announcement = items[p2Index(index)]
            composer.startReplaceGroup(-1294958364)
            val cardModifier = Modifier.padding(horizontal = 12.dp)
            composer.startReplaceGroup(1620800015)
            // The click handler is rebuilt only when a different announcement instance sits at
            // this index. This keeps a click aimed at the item now shown after the list changes.
            val announcementChanged = composer.changedInstance(announcement)
            var remembered = composer.rememberedValue()
            // The remembered value is Composer.Empty on first composition, so a handler is always
            // created then.
            if (announcementChanged || remembered === Composer.Empty) {
                remembered = AnnouncementSelectAction(
                    announcement,
                    selectedAnnouncement
                )
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> kotlin.Unit
            composer.endReplaceGroup()
            // Kotlin infix calls run left to right, so changed is ((0x30 or 0) shl 3) and 112.
            // That is 384 and 112, which is 0.
            AnnouncementCard(
                announcement = announcement,
                modifier = cardModifier,
                onClick = onClick,
                composer = composer,
                changed = 0x0030 or (0 shl 3) and 112,
                mask0 = 0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        }
    }

    private fun p2Index(index: Int): Int = index
}
