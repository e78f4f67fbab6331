/*
 * Renders the record-edit overlay row for choosing the male and female parrot. While options load
 * it shows only a status message. After loading it shows two picker fields, and their text comes
 * from the parrot list and the selected IDs. Tapping a field only raises a show flag in shared
 * state, and whatever observes that flag presents the actual picker.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EditRecordOverlayPickersItem(
    private val isLoadingOptions: MutableState<Boolean>,
    private val showEditMaleParrotPicker: MutableState<Boolean>,
    private val showEditFemaleParrotPicker: MutableState<Boolean>,
    private val parrots: MutableState<List<ParrotSummary>>,
    private val selectedMaleID: MutableState<Int?>,
    private val selectedFemaleID: MutableState<Int?>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // While this flag is true no picker fields exist, so no selection can start until loading
        // finishes.
        if (isLoadingOptions.value) {
            Text(
                    text = "\u6b63\u5728\u52a0\u8f7d\u9e66\u9e49\u6863\u6848...",
                    color = PkTheme.secondaryText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
        } else {
            Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                // The display text is recomputed from the current parrot list and male ID on every
                // recomposition.
                EditRecordPickerField("\u516c\u9e1f", parrots.value.parrotDisplayText(selectedMaleID.value), "\u8bf7\u9009\u62e9") {
                    // Only sets the flag; nothing here clears it, so the picker's owner must reset
                    // it.
                    showEditMaleParrotPicker.value = true
                }
                EditRecordPickerField("\u6bcd\u9e1f", parrots.value.parrotDisplayText(selectedFemaleID.value), "\u8bf7\u9009\u62e9") {
                    showEditFemaleParrotPicker.value = true
                }
            }
        }
    }
}
