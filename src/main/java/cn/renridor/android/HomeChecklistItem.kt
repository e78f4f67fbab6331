/*
 * Renders the today-task entry of the lazy home list. Until "今日任务" is in the loaded-section set,
 * it shows a placeholder tied to the loading flag. Once loaded, it shows the checklist section
 * built from the current items and parrot list. Checklist taps either open an existing breeding
 * record or start a new record draft, through callbacks supplied by the caller.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeChecklistItem(
    private val onAddParrot: () -> Unit,
    private val onOpenRecord: (RecordRoute) -> Unit,
    private val onAddRecord: (RecordDraftType) -> Unit,
    private val loadedHomeSections: MutableState<Set<String>>,
    private val isLoadingHomeData: MutableState<Boolean>,
    private val checklistItems: MutableState<List<TodayChecklistItem>>,
    private val parrots: MutableState<List<ParrotSummary>>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        // The early return stops the real section from rendering before its data has arrived. The
        // key string must match the entry that marks this section as loaded in loadedHomeSections.
        if (!`HomeScreen$lambda$371`(loadedHomeSections).contains("今日任务")) {
            `HomeScreen$HomeSectionPlaceholder`(
                isLoadingHomeData,
                title = "今日任务",
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            return
        }

        HomeTodayChecklistSection(
            items = `HomeScreen$lambda$340`(checklistItems),
            hasParrots = `HomeScreen$lambda$324`(parrots).isNotEmpty(),
            onAddParrot = onAddParrot,
            onChecklistAction = { item ->
                val recordID = item.action?.recordID
                // Breeding follow-ups open the existing breeding record instead of starting a new draft.
                if (item.action?.type in listOf("breeding_hatch", "breeding_nest_removal") && recordID != null) {
                    onOpenRecord(RecordRoute(id = recordID, type = "breeding"))
                } else {
                    // Any other action type, or a breeding action with no recordID, starts a new
                    // draft typed by checklistRecordType().
                    onAddRecord(item.checklistRecordType())
                }
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
