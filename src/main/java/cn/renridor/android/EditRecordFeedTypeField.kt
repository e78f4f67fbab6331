/*
 * Shows the feed type choice of the record edit form. While options load it shows a loading
 * notice; otherwise it shows a picker field, and a tap only sets a flag asking the caller to open
 * the feed type picker.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.EditRecordFeedTypeField(
    showEditFeedTypePicker: MutableState<Boolean>,
    isLoadingOptions: MutableState<Boolean>,
    feedTypes: MutableState<List<FeedTypeItem>>,
    selectedFeedTypeId: MutableState<Int?>,
) {
    if (isLoadingOptions.value) {
        Text(text = "正在加载食物类型...", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    } else {
        // The label comes from feedTypeDisplayText over the loaded list and the selected id, and
        // the helper text notes that the id may stay unselected.
        EditRecordPickerField(
            title = "食物类型",
            text = feedTypeDisplayText(feedTypes.value, selectedFeedTypeId.value),
            helperText = "不选择也可保存",
            onClick = { showEditFeedTypePicker.value = true },
        )
    }
}
