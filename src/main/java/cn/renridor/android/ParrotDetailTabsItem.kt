/*
 * Places the detail tabs card in a lazy list, passing the feeding, health and breeding record
 * states and the loading flag, and lets the card request a reload by bumping a shared counter.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ParrotDetailTabsItem(
    loaded: ParrotDetail,
    retryNonce: MutableState<Int>,
    onOpenRecord: (RecordRoute) -> Unit,
    detail: MutableState<ParrotDetail?>,
    isLoading: MutableState<Boolean>,
    feeding: MutableState<ParrotDetailRecordState>,
    health: MutableState<ParrotDetailRecordState>,
    breeding: MutableState<ParrotDetailRecordState>
) {
    ParrotDetailTabsCard(
        parrot = loaded,
        hasDetail = detail.value != null,
        isRefreshing = isLoading.value,
        feeding = feeding.value,
        health = health.value,
        breeding = breeding.value,
        onRetry = { retryNonce.value += 1 },
        onOpenRecord = onOpenRecord,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}
