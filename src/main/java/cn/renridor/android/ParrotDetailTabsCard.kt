/*
 * Shows a tab strip and the body of the selected tab for a parrot. The Basic tab reads fields
 * straight from the detail, with fixed fallback text. The Weight, Feeding, Health and Breeding
 * tabs hand a record state to ParrotDetailRecords. Weight reuses the health records and draws its
 * own bar chart through the content lambda.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 鹦鹉详情的分页卡片：基本信息、体重趋势（健康记录里的体重）、喂食、健康、繁殖记录。记录加载失败时可重试，
 * 点一条记录打开它。
 */
@Composable
internal fun ParrotDetailTabsCard(
    parrot: ParrotDetail,
    hasDetail: Boolean,
    isRefreshing: Boolean,
    feeding: ParrotDetailRecordState,
    health: ParrotDetailRecordState,
    breeding: ParrotDetailRecordState,
    onRetry: () -> Unit,
    onOpenRecord: (RecordRoute) -> Unit,
    modifier: Modifier,
) {
    // rememberSaveable keeps the selected tab across configuration changes and recreation; an enum
    // value can be saved because enums are Serializable.
    val tab = rememberSaveable { mutableStateOf(ParrotDetailTab.Basic) }
    GlassCard(modifier, cornerRadius = 20.dp) {
        // The strip scrolls horizontally so every tab title stays reachable on narrow screens.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ParrotDetailTab.entries.forEach { entry ->
                val selected = entry == tab.value
                Text(
                    entry.title,
                    Modifier.background(if (selected) PkTheme.primaryGreen else PkTheme.unknownBackground, RoundedCornerShape(50))
                        .appClickable { tab.value = entry }.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = if (selected) Color.White else PkTheme.secondaryText,
                    fontSize = 13.sp, fontWeight = FontWeight.Medium,
                )
            }
        }
        Column(Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            when (tab.value) {
                ParrotDetailTab.Basic -> {
                    // The note shows only while the preview is displayed and a load is running;
                    // the rows below still show the preview values.
                    if (!hasDetail && isRefreshing) Text("正在加载详细信息...", color = PkTheme.hintText, fontSize = 12.sp)
                    // Null optional fields fall back to 未设置, 未知 or 无, so every row has text.
                    listOf(
                        "品种" to parrot.displaySpecies, "性别" to parrot.displayGender, "体重" to parrot.displayWeight,
                        "健康状态" to parrot.displayHealth, "羽色" to (parrot.color ?: "未设置"), "脚环号" to (parrot.ringNumber ?: "未设置"),
                        "出生日期" to (parrot.birthDate ?: "未设置"), "入住日期" to (parrot.acquisitionDate ?: "未设置"),
                        "出生地" to parrot.displayBirthPlace, "主人" to (parrot.ownerName ?: "未知"), "备注" to (parrot.notes ?: "无"),
                    ).forEach { (label, value) ->
                        Row {
                            Text(label, Modifier.weight(0.35f), color = PkTheme.secondaryText, fontSize = 14.sp)
                            Text(value, Modifier.weight(0.65f), color = PkTheme.primaryText, fontSize = 14.sp)
                        }
                    }
                }
                // Weight takes the health state, so its loading, error and retry are those of the
                // health records. The lambda returns whether any record had a weight, so health
                // records with no weight still give the empty state.
                ParrotDetailTab.Weight -> ParrotDetailRecords(health, DetailEmptyIconKind.Weight, "暂无体重记录", onRetry, onOpenRecord) { items ->
                    val weighed = items.filter { it.weight != null }
                    // Bars are scaled to the largest recorded or reference weight, and top is 1.0
                    // when there is neither. Weights 40 and 50 with reference 60 give bars filling
                    // 40/60 ≈ 0.67 and 50/60 ≈ 0.83 of the slot.
                    val top = (weighed.mapNotNull { it.weight } + listOfNotNull(parrot.referenceWeight)).maxOrNull() ?: 1.0
                    parrot.referenceWeight?.let { Text("参考体重 ${trimRecordDouble(it)}g", color = PkTheme.secondaryText, fontSize = 13.sp) }
                    weighed.forEach { item ->
                        val weight = item.weight ?: 0.0
                        Row(Modifier.appClickable { onOpenRecord(RecordRoute(item.id, item.type)) }, verticalAlignment = Alignment.CenterVertically) {
                            // Only the first ten characters of the time string are shown.
                            Text(item.time.orEmpty().take(10), Modifier.weight(0.3f), color = PkTheme.secondaryText, fontSize = 12.sp)
                            Box(Modifier.weight(0.5f)) {
                                // The fraction is clamped to 0.05..1, so a very small or zero
                                // weight still draws a short bar.
                                Box(Modifier.fillMaxWidth((weight / top).toFloat().coerceIn(0.05f, 1f)).height(8.dp).background(PkTheme.primaryGreen, RoundedCornerShape(4.dp)))
                            }
                            Text("${trimRecordDouble(weight)}g", Modifier.weight(0.2f).padding(start = 8.dp), color = PkTheme.primaryText, fontSize = 13.sp)
                        }
                    }
                    weighed.isNotEmpty()
                }
                // The other record tabs use the default row list of ParrotDetailRecords.
                ParrotDetailTab.Feeding -> ParrotDetailRecords(feeding, DetailEmptyIconKind.Feeding, "暂无喂食记录", onRetry, onOpenRecord)
                ParrotDetailTab.Health -> ParrotDetailRecords(health, DetailEmptyIconKind.Health, "暂无健康记录", onRetry, onOpenRecord)
                ParrotDetailTab.Breeding -> ParrotDetailRecords(breeding, DetailEmptyIconKind.Breeding, "暂无繁殖记录", onRetry, onOpenRecord)
            }
        }
    }
}
