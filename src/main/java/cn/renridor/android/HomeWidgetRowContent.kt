/*
 * Lays out one row of home widgets side by side, wrapping each in EditableHomeWidget for its
 * edit-mode controls and HomeWidgetContent for its body. The class only carries state. The edit
 * callbacks it builds write back into the shared edit-mode flag, hidden set and order list through
 * enterHomeWidgetEditMode, hideHomeWidget and moveHomeWidget. The remaining constructor values are
 * handed unchanged to HomeWidgetContent. Widgets in a row share its width equally, and a lone
 * widget is padded out by a spacer.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class HomeWidgetRowContent(
    private val row: List<HomeWidgetID>,
    private val visibleHomeWidgets: List<HomeWidgetID>,
    private val isHomeWidgetEditMode: MutableState<Boolean>,
    private val hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
    private val homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    private val onOpenAllParrots: () -> Unit,
    private val onAddRecord: (RecordDraftType) -> Unit,
    private val onOpenExpenses: () -> Unit,
    private val selectedHomeWeightParrotID: MutableState<Int?>,
    private val coroutineScope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser?,
    private val context: Context,
    private val parrots: MutableState<List<ParrotSummary>>,
    private val todayFeedingText: MutableState<String>,
    private val monthlyIncomeText: MutableState<String>,
    private val monthlyExpenseText: MutableState<String>,
    private val loadedHomeSections: MutableState<Set<String>>,
    private val isLoadingHomeData: MutableState<Boolean>,
    private val weightTrends: MutableState<StatisticsWeightTrendsPayload>,
    private val wikiArticles: MutableState<List<WikiArticleSummary>>,
    private val smartHomeStates: MutableState<List<HomeAssistantState>>,
    private val smartHomeHistoryByEntity: MutableState<Map<String, List<Double>>>,
    private val smartHomeErrorMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Uses the same 16 dp horizontal inset as the other home list items, so row edges line up
        // with the add-widgets and parrots cards, and 12 dp separates neighbouring widgets.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { widget ->
                val isEditMode = isHomeWidgetEditMode.value
                // No key is needed because this callback depends only on the shared flag, never on
                // the widget.
                val onEnterEditMode = remember { { enterHomeWidgetEditMode(isHomeWidgetEditMode) } }
                // Keyed on widget so that when this slot is handed a different ID, the callback is
                // rebuilt and hides the new widget instead of the old one.
                val onHide = remember(widget) { { hideHomeWidget(hiddenHomeWidgets, widget) } }
                // Keyed the same way as onHide, and the up and down callbacks differ only in the
                // signed step, -1 or 1, passed to moveHomeWidget.
                val onMoveUp = remember(widget) { { moveHomeWidget(homeWidgetOrder, hiddenHomeWidgets, widget, -1) } }
                val onMoveDown = remember(widget) { { moveHomeWidget(homeWidgetOrder, hiddenHomeWidgets, widget, 1) } }
                // weight(1f) on each widget splits the row's free width evenly. On a 392 dp wide
                // screen, 392 minus 32 of padding minus 12 of spacing leaves 348 dp, so two
                // widgets get 174 dp each.
                EditableHomeWidget(
                    widget = widget,
                    visibleWidgets = visibleHomeWidgets,
                    isEditMode = isEditMode,
                    modifier = Modifier.weight(1f),
                    onEnterEditMode = onEnterEditMode,
                    onHide = onHide,
                    onMoveUp = onMoveUp,
                    onMoveDown = onMoveDown,
                ) {
                    // Only widget changes between calls, and the shared states and callbacks are
                    // the same objects for every widget in the row.
                    HomeWidgetContent(
                        widget = widget,
                        onOpenAllParrots = onOpenAllParrots,
                        onAddRecord = onAddRecord,
                        onOpenExpenses = onOpenExpenses,
                        selectedHomeWeightParrotID = selectedHomeWeightParrotID,
                        coroutineScope = coroutineScope,
                        apiClient = apiClient,
                        currentUser = currentUser,
                        context = context,
                        parrots = parrots,
                        todayFeedingText = todayFeedingText,
                        monthlyIncomeText = monthlyIncomeText,
                        monthlyExpenseText = monthlyExpenseText,
                        loadedHomeSections = loadedHomeSections,
                        isLoadingHomeData = isLoadingHomeData,
                        weightTrends = weightTrends,
                        wikiArticles = wikiArticles,
                        smartHomeStates = smartHomeStates,
                        smartHomeHistoryByEntity = smartHomeHistoryByEntity,
                        smartHomeErrorMessage = smartHomeErrorMessage,
                        isHomeWidgetEditMode = isHomeWidgetEditMode,
                    )
                }
            }
            // Keeps a lone widget at half the row width.
            if (row.size == 1) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
