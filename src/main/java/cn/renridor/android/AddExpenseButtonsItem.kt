/*
 * Renders a cancel button and a save button side by side for an expense form whose fields live in
 * caller-owned MutableState holders. Tapping save checks the amount and date, writing a message
 * into errorMessage if either fails, and otherwise launches submitExpense in the supplied scope.
 * isSubmitting feeds the enabled flag of both buttons and switches the save label, while canSubmit
 * only dims and disables save.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references to the caller's state holders rather than copies, so anything written through
 * them here or in submitExpense shows up in the caller's form.
 */
internal class AddExpenseButtonsItem(
  private val onDismiss: () -> Unit,
  private val canSubmit: Boolean,
  private val isSubmitting: MutableState<Boolean>,
  private val amountText: MutableState<String>,
  private val expenseDate: MutableState<String>,
  private val scope: CoroutineScope,
  private val selectedKind: MutableState<ExpenseEntryKind>,
  private val editingItem: ExpenseTransactionItem?,
  private val apiClient: RenriDorApiClient,
  private val selectedCategoryID: MutableState<String?>,
  private val descriptionText: MutableState<String>,
  private val selectedParrotID: MutableState<Int?>,
  private val currentUser: AppUser?,
  private val onSaved: () -> Unit,
  private val errorMessage: MutableState<String?>,
) {
  @Composable
  fun LazyItemScope.Content() {
    // Both children take weight(1f), so each gets half the row width minus the 12dp gap.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Box(
        modifier = Modifier
          .weight(1f)
          .height(56.dp)
          .clip(RoundedCornerShape(12.dp))
          .background(Color(0xFFE5E7EB))
          .appClickable(enabled = !isSubmitting.value) { onDismiss() },
        contentAlignment = Alignment.Center,
      ) {
        Text(
          text = "取消",
          color = Color(0xFF374151),
          fontWeight = FontWeight.SemiBold,
          fontSize = 16.sp,
        )
      }
      // The alpha sits on the wrapping Box, so save is drawn at half opacity whenever canSubmit is
      // false, even while nothing is submitting.
      Box(
        modifier = Modifier
          .weight(1f)
          .alpha(if (canSubmit) 1f else 0.5f),
      ) {
        // Validation runs on the tap itself, before any coroutine starts. The amount is parsed
        // once here and passed on as a Double, so submitExpense never re-reads amountText.
        PrimaryButton(
          text = if (isSubmitting.value) "保存中..." else "保存${selectedKind.value.title}",
          onClick = {
            val amount = amountText.value.trim().toDoubleOrNull()
            if (amount == null || amount <= 0) {
              // For example " 12.5 " trims and parses to 12.5 and passes, while "0" parses to 0.0
              // and "abc" gives null, and both land here.
              errorMessage.value = "请输入有效金额"
              // Returning from the lambda alone means no coroutine is launched and isSubmitting is
              // left as it was.
              return@PrimaryButton
            }
            if (expenseDate.value.trim().isBlank()) {
              // Only blankness is checked here; the date text's format is not validated.
              errorMessage.value = "请选择支出日期"
              return@PrimaryButton
            }
            scope.launch {
              // The holders themselves are passed instead of their current values, so
              // submitExpense can read and update them after the tap.
              submitExpense(
                selectedKind = selectedKind,
                isSubmitting = isSubmitting,
                editingItem = editingItem,
                apiClient = apiClient,
                amount = amount,
                currentUser = currentUser,
                selectedCategoryId = selectedCategoryID,
                descriptionText = descriptionText,
                selectedParrotId = selectedParrotID,
                expenseDate = expenseDate,
                errorMessage = errorMessage,
                onSaved = onSaved,
              )
            }
          },
          enabled = !isSubmitting.value && canSubmit,
        )
      }
    }
  }
}
