/*
 * Places the parrot detail hero in a lazy list, passing it snapshots of the shared states and
 * turning its edit, transfer and delete callbacks into true values in showEditInfo, showTransfer
 * and showDeleteConfirmation.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ParrotDetailHeroItem(
    loaded: ParrotDetail,
    showEditInfo: MutableState<Boolean>,
    showTransfer: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>,
    onAddRecord: (RecordDraftType) -> Unit,
    feeding: MutableState<ParrotDetailRecordState>,
    isDeleting: MutableState<Boolean>,
    detail: MutableState<ParrotDetail?>
) {
    // hasDetail is true only once detail holds a non-null value; reading each .value here makes
    // this item recompose when those states change.
    ParrotDetailHero(
        loaded = loaded,
        feeding = feeding.value,
        isDeleting = isDeleting.value,
        hasDetail = detail.value != null,
        onEdit = { showEditInfo.value = true },
        onTransfer = { showTransfer.value = true },
        onDelete = { showDeleteConfirmation.value = true },
        onAddRecord = onAddRecord,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}
