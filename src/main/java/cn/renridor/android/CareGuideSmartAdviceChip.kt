/*
 * Renders the "smart advice" chip as a lazy-list item using the raw `Composer` API. The screen's
 * coroutine scope, API client, user and four advice state holders are stored as fields. When the
 * chip is clicked, all of them go to `careGuideScreenLoadSmartAdvice`. The click lambda lives in
 * the composer's remembered slot, so it survives recompositions. The chip is always drawn
 * highlighted and never selected.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope

private class CareGuideSmartAdviceChip(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val showSmartAdvice: MutableState<Boolean>,
    private val isLoadingAdvice: MutableState<Boolean>,
    private val smartAdviceError: MutableState<String?>,
    private val smartAdviceItems: MutableState<List<SmartCareAdviceItem>>
) : Function3<LazyItemScope, Composer, Int, kotlin.Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        val dirty = changed
        // The body is skipped only when the masked change bits equal the pattern exactly and the
        // composer allows skipping. For example, changed = 0b0001_0000 skips, but 0b0001_0001 runs
        // the body.
        if (dirty and 0b0001_0001 == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end are both guarded by `isTraceInProgress`, so the two always pair
            // up.
            if (isTraceInProgress()) traceEventStart(
                -632228462,
                dirty,
                -1,
                "cn.renridor.android.CareGuideScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:18695)"
            )
            composer.startReplaceGroup(-782722587)
            // The click handler is rebuilt only when the scope, client or user changes.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(client) or
                composer.changed(user)
            var remembered = composer.rememberedValue()
            // `Composer.Empty` marks the first composition of this slot, so the lambda is created
            // then even though nothing changed.
            if (invalid || remembered === Composer.Empty) {
                // The lambda captures the state holders, not their values. The loader therefore
                // reads and writes the live advice state each time it is clicked.
                remembered = {
                    careGuideScreenLoadSmartAdvice(scope, showSmartAdvice, isLoadingAdvice, smartAdviceError, client, user, smartAdviceItems)
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> kotlin.Unit
            composer.endReplaceGroup()
            // `selected = false` and `highlighted = true` keep this chip visually apart from the
            // tab chips, which are never highlighted.
            CareGuideChip(
                title = "✨ 智能建议",
                selected = false,
                highlighted = true,
                onClick = onClick,
                composer = composer,
                changed = 438
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
