/*
 * Provides callable classes that draw one home screen widget by passing a long set of shared
 * Compose state holders and callbacks on to HomeWidgetContent. HomeWidgetItem forwards them
 * unchanged as a plain composable. HomeFullWidthWidget is a lazy list item: it wraps the same
 * content in EditableHomeWidget and adds actions for entering edit mode, hiding the widget and
 * moving it. Neither class owns the state: each field refers to a MutableState created by the
 * caller, so anything written through the content or the edit actions lands in the objects the
 * rest of the home screen reads. All fields are private vals, so a new instance is needed to
 * change which widget is drawn or which visible list is used.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Fills the full width and has no edit controls; the widget it draws is fixed by the constructor.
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
    private val weightTrends: MutableState<StatisticsWeightTrendsPayload>,
    private val wikiArticles: MutableState<List<WikiArticleSummary>>,
    private val smartHomeStates: MutableState<List<HomeAssistantState>>,
    private val smartHomeHistoryByEntity: MutableState<Map<String, List<Double>>>,
    private val smartHomeErrorMessage: MutableState<String?>,
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // All arguments are forwarded by name without change. HomeWidgetContent receives the state
        // holders themselves rather than their values, so it can both read them and write them.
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

/**
 * 首页列表中单个首页组件 `item { ... }` lambda 提取出的具名类。
 */
internal class HomeFullWidthWidget(
    private val widget: HomeWidgetID,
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
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Reading isHomeWidgetEditMode.value here during composition makes Compose recompose this item
     * whenever the flag changes. The other states are handed on as objects and are read wherever
     * the content reads them.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Each callback lambda is created again on every composition and captures this instance's
        // fields. The move lambdas pass the offset -1 for up and 1 for down to moveHomeWidget,
        // along with both the order and the hidden set. visibleHomeWidgets is the list given at
        // construction and is not derived from homeWidgetOrder here.
        EditableHomeWidget(
            widget = widget,
            visibleWidgets = visibleHomeWidgets,
            isEditMode = isHomeWidgetEditMode.value,
            modifier = Modifier.padding(horizontal = 16.dp),
            onEnterEditMode = { enterHomeWidgetEditMode(isHomeWidgetEditMode) },
            onHide = { hideHomeWidget(hiddenHomeWidgets, widget) },
            onMoveUp = { moveHomeWidget(homeWidgetOrder, hiddenHomeWidgets, widget, -1) },
            onMoveDown = { moveHomeWidget(homeWidgetOrder, hiddenHomeWidgets, widget, 1) },
            content = {
                HomeWidgetContent(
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
                    widget = widget,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }
}
