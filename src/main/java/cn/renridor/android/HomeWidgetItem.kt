package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Content for one home widget. Each MutableState is passed as the holder, not its value, so
 * HomeWidgetContent reads and writes the shared state. This invoke reads none of them, so a value
 * change alone does not recompose it.
 */
private class HomeWidgetItem(
    private val widget: HomeWidgetID,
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
    private val weightTrends: MutableState<StatisticsWeightTrendsPayload?>,
    private val wikiArticles: MutableState<List<WikiArticleSummary>>,
    private val smartHomeStates: MutableState<List<HomeAssistantState>>,
    private val smartHomeHistoryByEntity: MutableState<Map<String, List<Double>>>,
    private val smartHomeErrorMessage: MutableState<String?>,
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Full width is applied here for every widget id, so the content does not pick its own
        // width.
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
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
