/*
 * Packages the quick-action callbacks as one lazy-list item: the eight handlers are fixed at
 * construction, and Content forwards each unchanged to HomeQuickActionsCard, which decides when to
 * call them.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HomeQuickActionsItem(
    private val onOpenRecords: (RecordDraftType) -> Unit,
    private val onAddParrot: () -> Unit,
    private val onOpenExpenses: () -> Unit,
    private val onPairingCalculator: () -> Unit,
    private val onOpenDevices: () -> Unit,
    private val onOpenCareGuide: () -> Unit,
    private val onOpenWikiHome: () -> Unit,
    private val onOpenIncubation: () -> Unit,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be invoked from within a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        HomeQuickActionsCard(
            onOpenRecords = onOpenRecords,
            onAddParrot = onAddParrot,
            onOpenExpenses = onOpenExpenses,
            onPairingCalculator = onPairingCalculator,
            onOpenDevices = onOpenDevices,
            onOpenCareGuide = onOpenCareGuide,
            onOpenWikiHome = onOpenWikiHome,
            onOpenIncubation = onOpenIncubation,
        )
    }
}
