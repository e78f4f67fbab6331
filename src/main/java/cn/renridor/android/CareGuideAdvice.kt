/*
 * Draws a purple filter chip that, when tapped, hands the screen's scope, client, user and four
 * advice state cells to careGuideScreenLoadSmartAdvice.
 */
package cn.renridor.android

import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/** 标签行末尾高亮的“智能建议”入口：点击打开建议面板并加载建议。 */
@Composable
internal fun CareGuideAdvice(
    scope: CoroutineScope,
    client: RenriDorApiClient,
    user: AppUser?,
    showSmartAdvice: MutableState<Boolean>,
    isLoadingAdvice: MutableState<Boolean>,
    smartAdviceError: MutableState<String>,
    smartAdviceItems: MutableState<List<SmartCareAdviceItem>>,
) {
    // selected is fixed at false, so the chip always keeps its unselected purple container, and
    // the click leaves activeTab untouched.
    CareGuideFilterChip(
        label = "✨ 智能建议",
        selected = false,
        colors = FilterChipDefaults.filterChipColors(containerColor = Color(0xFFF3E5F5), labelColor = PkTheme.purple),
        leadingContent = null,
        onClick = {
            careGuideScreenLoadSmartAdvice(scope, showSmartAdvice, isLoadingAdvice, smartAdviceError, client, user, smartAdviceItems)
        },
    )
}
