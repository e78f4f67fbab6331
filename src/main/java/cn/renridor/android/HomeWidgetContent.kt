/*
 * Renders one home widget card from shared states. The four figure widgets (parrots, today's
 * feedings, monthly income and monthly expense) get a large figure and a tap action. Every other
 * widget gets its icon from the widget itself. The body then depends on the widget: parrot chips
 * with a weight line, a list of wiki articles, or smart-home rows each with a history line. Edit
 * mode turns off the card tap, the chips and the article taps but leaves everything drawn.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The body of one home widget: a figure (parrots, today's feedings, the month's income or expense)
 * that opens its page, the weight trend of a chosen parrot, the newest wiki article, or the smart
 * home's states. In edit mode nothing opens.
 */
@Composable
internal fun HomeWidgetContent(
    widget: HomeWidgetID,
    onOpenAllParrots: () -> Unit,
    onAddRecord: (RecordDraftType) -> Unit,
    onOpenExpenses: () -> Unit,
    selectedHomeWeightParrotID: MutableState<Int?>,
    coroutineScope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    context: Context,
    parrots: MutableState<List<ParrotSummary>>,
    todayFeedingText: MutableState<String>,
    monthlyIncomeText: MutableState<String>,
    monthlyExpenseText: MutableState<String>,
    loadedHomeSections: MutableState<Set<String>>,
    isLoadingHomeData: MutableState<Boolean>,
    weightTrends: MutableState<StatisticsWeightTrendsPayload>,
    wikiArticles: MutableState<List<WikiArticleSummary>>,
    smartHomeStates: MutableState<List<HomeAssistantState>>,
    smartHomeHistoryByEntity: MutableState<Map<String, List<Double>>>,
    smartHomeErrorMessage: MutableState<String?>,
    isHomeWidgetEditMode: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    val editing = isHomeWidgetEditMode.value
    // The triple holds the figure text, its icon kind and the tap action. It is null for every
    // widget but the four figure ones, and that null drives both the icon choice and clickability
    // below.
    val metric: Triple<String, HomeMetricIconKind, () -> Unit>? = when (widget) {
        HomeWidgetID.Parrots -> Triple("${parrots.value.size} 只", HomeMetricIconKind.Heart, onOpenAllParrots)
        HomeWidgetID.FeedingToday -> Triple(todayFeedingText.value, HomeMetricIconKind.ForkKnife) { onAddRecord(RecordDraftType.Feeding) }
        HomeWidgetID.MonthlyIncome -> Triple(monthlyIncomeText.value, HomeMetricIconKind.Wallet, onOpenExpenses)
        HomeWidgetID.MonthlyExpense -> Triple(monthlyExpenseText.value, HomeMetricIconKind.Bag, onOpenExpenses)
        else -> null
    }
    // Widgets without a figure get an icon by widget. Any widget not named, SmartDevices among
    // them, gets the home icon.
    val icon = when (metric?.second) {
        HomeMetricIconKind.Heart -> R.drawable.ri_heart_fill_red
        HomeMetricIconKind.ForkKnife -> R.drawable.ri_restaurant_fill_orange
        HomeMetricIconKind.Wallet -> R.drawable.ri_wallet_fill_purple
        HomeMetricIconKind.Bag -> R.drawable.ri_shopping_bag_fill_blue
        null -> when (widget) {
            HomeWidgetID.WeightTrend -> R.drawable.ri_line_chart_fill_purple
            HomeWidgetID.Wiki -> R.drawable.ri_book_fill_green
            else -> R.drawable.ri_home_5_fill_green
        }
    }
    // The card is clickable only for a figure widget outside edit mode, and a tap runs the
    // triple's action.
    GlassCard(modifier.appClickable(enabled = metric != null && !editing) { metric?.third?.invoke() }) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
            Text(widget.title, color = PkTheme.secondaryText, fontSize = 13.sp)
        }
        val body = Modifier.padding(top = 8.dp)
        if (metric != null) {
            Text(metric.first, color = PkTheme.primaryText, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = body)
        }
        when (widget) {
            HomeWidgetID.WeightTrend -> {
                val series = weightTrends.value.series
                // A stored id that is null or missing from the series falls back to the first
                // series, without writing it back. With series for parrots 3 and 7 and id 5
                // stored, parrot 3 is shown.
                val selected = series.firstOrNull { it.parrotID == selectedHomeWeightParrotID.value } ?: series.firstOrNull()
                if (selected == null) {
                    // No series at all shows the loading text while the home loads, else the
                    // no-records text.
                    Text(if (isLoadingHomeData.value) "正在加载…" else "暂无体重记录", color = PkTheme.hintText, fontSize = 13.sp, modifier = body)
                } else {
                    // The chips scroll sideways. Tapping one stores its parrot id, and
                    // recomposition then picks that series.
                    Row(body.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        series.forEach { item ->
                            val chosen = item.parrotID == selected.parrotID
                            Text(
                                item.parrotName,
                                color = if (chosen) Color.White else PkTheme.secondaryText,
                                fontSize = 12.sp,
                                modifier = Modifier.clip(RoundedCornerShape(12.dp))
                                    .background(if (chosen) PkTheme.purple else PkTheme.unknownBackground)
                                    .appClickable(enabled = !editing) { selectedHomeWeightParrotID.value = item.parrotID }
                                    .padding(horizontal = 10.dp, vertical = 3.dp),
                            )
                        }
                    }
                    // The last point in the list supplies the weight and date; with no points the
                    // text says there are no records.
                    val latest = selected.points.lastOrNull()
                    Text(
                        latest?.let { "${selected.parrotName} 最近 ${it.weight}g（${it.date}）" } ?: "${selected.parrotName} 暂无体重记录",
                        color = PkTheme.primaryText,
                        fontSize = 13.sp,
                        modifier = body,
                    )
                    // A series with fewer than two points leaves the line empty.
                    HomeSparkline(selected.points.map { it.weight }, PkTheme.purple, Modifier.fillMaxWidth().height(64.dp).padding(top = 6.dp))
                }
            }
            HomeWidgetID.Wiki -> {
                // The empty notice shows the loading text while the home loads; otherwise every
                // article in the list gets a tappable entry.
                if (wikiArticles.value.isEmpty()) {
                    Text(if (isLoadingHomeData.value) "正在加载…" else "暂无百科文章", color = PkTheme.hintText, fontSize = 13.sp, modifier = body)
                }
                wikiArticles.value.forEach { article ->
                    Column(
                        body.fillMaxWidth().appClickable(enabled = !editing) {
                            // With a user, homeWidgetLoadRead runs in the composition's scope,
                            // apart from the view intent.
                            currentUser?.let { user -> coroutineScope.launch { homeWidgetLoadRead(apiClient, article, user) } }
                            // runCatching swallows a failed start, such as
                            // ActivityNotFoundException when no app handles the link.
                            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
                            // Activity.
                            runCatching {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(article.articleUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        },
                    ) {
                        Text(article.title, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(article.getDisplaySummary(), color = PkTheme.secondaryText, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text("${article.getDisplayDate()} · ${article.getDisplayReadCount()}", color = PkTheme.hintText, fontSize = 12.sp)
                    }
                }
            }
            HomeWidgetID.SmartDevices -> {
                // The error shows above any states already held, since a failed load does not
                // clear them.
                smartHomeErrorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp, modifier = body) }
                if (smartHomeStates.value.isEmpty()) {
                    Text("还没有添加智能家居设备", color = PkTheme.hintText, fontSize = 13.sp, modifier = body)
                }
                smartHomeStates.value.forEach { state ->
                    Row(body, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The label falls back from friendlyName to name to entityId.
                        Text(state.friendlyName ?: state.name ?: state.entityId, color = PkTheme.primaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        // Entities skipped for an error during the load have no history, so their
                        // line draws nothing.
                        HomeSparkline(smartHomeHistoryByEntity.value[state.entityId].orEmpty(), PkTheme.primaryGreen, Modifier.size(60.dp, 20.dp))
                        // The state and unit are joined with a space and nulls are skipped, so
                        // "23.5" and "°C" read "23.5 °C".
                        Text(listOfNotNull(state.state, state.unitOfMeasurement).joinToString(" "), color = PkTheme.secondaryText, fontSize = 14.sp)
                    }
                }
            }
            else -> Unit
        }
    }
}
