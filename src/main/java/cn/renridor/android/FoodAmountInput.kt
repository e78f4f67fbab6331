/*
 * Renders the feeding amount field; each edit updates the text state and the amount under the
 * first selected feed type's id.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

/**
 * 食物量输入（喂食）
 */
@Composable
internal fun FoodAmountInput(
  unit: String,
  selectedFeedTypes: List<FeedTypeItem>,
  amountText: MutableState<String>,
  foodAmounts: MutableState<Map<Int, String>>,
) {
  val amountLabel = "食物量 ($unit)"
  // The placeholder asks for volume when the unit is ml in any letter case, and for weight
  // otherwise.
  val amountPlaceholder = "请输入食物" + (if (unit.equals("ml", ignoreCase = true)) "容量" else "重量")
  AddRecordMiniTextInput(
    amountLabel,
    amountText.value,
    amountPlaceholder,
    KeyboardType.Decimal,
    singleLine = true,
    onValueChange = remember(selectedFeedTypes) {
      { newValue ->
        amountText.value = newValue
        // An empty selection leaves the map unchanged; otherwise a new map replaces that id's
        // earlier amount.
        selectedFeedTypes.firstOrNull()?.let { only ->
          val id = only.id
          foodAmounts.value = foodAmounts.value + (id to newValue)
        }
      }
    },
  )
}
