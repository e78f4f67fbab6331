/*
 * Builds the scrollable form for adding or editing an expense or income entry. It passes shared
 * mutable state holders to each row composable, so a value changed in one row is what the submit
 * row later reads. The constructor only collects these holders and callbacks. invoke lays out the
 * rows in a fixed order: header, type, category, amount, date, parrot, description, an optional
 * error line and the buttons. The selected kind drives the description placeholder and is handed
 * to the type, category and date rows. The buttons row receives the same holders plus the API
 * client, scope and callbacks it needs to save.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Plain values such as selectedCategoryTitle, selectedParrotTitle and canSubmit are fixed when the
 * object is built, while the MutableState fields are read during composition. A caller must build
 * a new instance for changes to those plain values to show.
 */
internal class AddExpenseOverlayContent(
    private val isEditing: Boolean,
    private val onDismiss: () -> Unit,
    private val selectedKind: MutableState<ExpenseEntryKind>,
    private val categoryChoices: MutableState<List<TransactionCategoryChoice>>,
    private val selectedCategoryID: MutableState<String?>,
    private val selectedCategoryTitle: String,
    private val amountText: MutableState<String>,
    private val expenseDate: MutableState<String>,
    private val selectedParrotTitle: String,
    private val descriptionText: MutableState<String>,
    private val canSubmit: Boolean,
    private val scope: CoroutineScope,
    private val editingItem: ExpenseTransactionItem?,
    private val apiClient: RenriDorApiClient,
    private val selectedParrotID: MutableState<Int?>,
    private val currentUser: AppUser?,
    private val onSaved: () -> Unit,
    private val isSubmitting: MutableState<Boolean>,
    private val showCategoryChoices: MutableState<Boolean>,
    private val showExpenseParrotChoices: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
) {
    @Composable
    fun invoke() {
        // The height is fixed at 650 dp however many rows are present, so the list scrolls when
        // its content is taller.
        LazyColumn(
            modifier = Modifier.height(650.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = {
        item {
            AddExpenseHeader(isEditing = isEditing, onDismiss = onDismiss, isSubmitting = isSubmitting)
        }
        if (isEditing) {
            item {
                AddExpenseTypeReadOnly(selectedKind)
            }
        } else {
            item {
                AddExpenseTypeToggle(
                    selected = selectedKind,
                    categoryChoices = categoryChoices,
                    selectedCategoryID = selectedCategoryID,
                )
            }
        }
        item {
            AddExpenseCategoryPicker(
                selectedCategoryTitle = selectedCategoryTitle,
                kind = selectedKind,
                showCategoryChoices = showCategoryChoices,
            )
        }
        item {
            AddExpenseAmountInput(amountText)
        }
        item {
            AddExpenseDatePicker(expenseDate, selectedKind)
        }
        item {
            AddExpenseParrotPicker(
                selectedParrotTitle = selectedParrotTitle,
                showExpenseParrotChoices = showExpenseParrotChoices,
            )
        }
        item {
            // Each keystroke writes straight into descriptionText, and the placeholder switches on
            // whether the kind is Income.
            AppTextInput("\u8bf4\u660e", descriptionText.value, if (selectedKind.value == ExpenseEntryKind.Income) "\u4f8b\u5982 \u7e41\u6b96\u9500\u552e\u6536\u5165" else "\u4f8b\u5982 \u8d2d\u4e70\u4e3b\u7cae", KeyboardType.Text, onValueChange = { descriptionText.value = it })
        }
        // The error row is only shown while there is a non-blank message
        val message = errorMessage.value
        if (!message.isNullOrBlank()) {
            item {
                // This reads the state again rather than using message. orEmpty covers null,
                // although the guard above already excludes null and blank text.
                Text(
                    text = errorMessage.value.orEmpty(),
                    color = PkTheme.sick,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        item {
            // A new AddExpenseButtonsItem is built each time this item composes, and its Content
            // runs with that object as the receiver.
            with(AddExpenseButtonsItem(
                selectedCategoryID = selectedCategoryID,
                canSubmit = canSubmit,
                isSubmitting = isSubmitting,
                errorMessage = errorMessage,
                scope = scope,
                selectedKind = selectedKind,
                editingItem = editingItem,
                apiClient = apiClient,
                amountText = amountText,
                descriptionText = descriptionText,
                selectedParrotID = selectedParrotID,
                currentUser = currentUser,
                expenseDate = expenseDate,
                onSaved = onSaved,
                onDismiss = onDismiss,
            )) { Content() }
        }
            },
        )
    }
}
