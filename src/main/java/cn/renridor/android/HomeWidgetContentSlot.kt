/*
 * Wraps the home widget content call in a named class that implements a composable function type,
 * so an instance can be passed wherever a `@Composable () -> Unit` slot is expected. Each
 * constructor value is kept and, on invocation, handed unchanged to HomeWidgetContent. The
 * MutableState fields are references to holders the creator owns, so reads inside the content
 * observe the creator's current values and writes through them reach the creator too.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * 首页组件内容 lambda 提取出的具名类,以占满宽度的方式渲染 [HomeWidgetContent]。
 */
internal class HomeWidgetContentSlot(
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
        // Every field maps one-to-one to a same-named parameter, so adding a parameter there means
        // adding a constructor field here. The modifier is fixed to full width, and callers cannot
        // change it.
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
    }
}
