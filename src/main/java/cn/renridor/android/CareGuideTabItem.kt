/*
 * Renders one care-guide tab chip per lazy-list index. The tab is picked from the shared `items`
 * list, and the chip is marked selected when its key equals `activeTab`. Change bits for the item
 * scope and the index are computed first so the whole item can be skipped when nothing relevant
 * changed. The click action is a remembered `CareGuideTabSelect`, rebuilt only when the choice
 * changes. Clicking it writes that choice's key into `activeTab`.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class CareGuideTabItem(
    private val items: List<CareGuideTabChoice>,
    private val activeTab: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Only probe the arguments whose change state the caller left undecided.
        if (changed and 0x0006 == 0) {
            // If the item scope changed, 0x0004 is set; otherwise 0x0002. The same pattern with
            // 0x0020/0x0010 follows for the index.
            dirty =
                dirty or
                    (if (composer.changed(itemScope)) 0x0004 else 0x0002)
        }
        if (changed and 0x0030 == 0) {
            dirty =
                dirty or
                    (if (composer.changed(index)) 0x0020 else 0x0010)
        }
        // Worked example: changed = 0x0080 with an unchanged scope and index gives dirty 0x0092,
        // so the item skips. A changed index gives 0x00A2, which masks to 0x0082, so the item
        // recomposes.
        if (dirty and 0x0093 == 0x0092 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
            // An index outside `items` throws here.
            val choice = items[index]
            composer.startReplaceGroup(1505097116)
            val title = choice.title
            // Reading `activeTab.value` during composition makes this item recompose when the
            // active tab changes.
            val selected = activeTab.value == choice.key
            composer.startReplaceGroup(-782730489)
            // The remembered action is keyed only on the choice. `activeTab` is captured as a
            // holder, so a later tab switch does not require a new action.
            val choiceChanged = composer.changed(choice)
            var remembered = composer.rememberedValue()
            if (choiceChanged || remembered === Composer.Empty) {
                remembered = CareGuideTabSelect(
                    choice,
                    activeTab
                )
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> kotlin.Unit
            composer.endReplaceGroup()
            CareGuideChip(
                title = title,
                selected = selected,
                highlighted = false,
                onClick = onClick,
                composer = composer,
                changed = 384
            )
            composer.endReplaceGroup()
            // Ends the trace only if one is running, matching the guarded start.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
