/*
 * Owns all the state of the add and edit transaction form and draws it as a dimmed full-screen
 * layer with a white card, passing the state holders to AddExpenseOverlayContent. Category choices
 * start as the built-in list for the kind and are replaced by built-in plus custom choices once
 * fetchTransactionCategories succeeds; a failed fetch keeps the built-in list. The category and
 * parrot lists open as dialogs above the card when their show flags are set, and a pick writes the
 * chosen ID back.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * 记一笔或编辑一笔收支：表单状态都在这里，内容由 AddExpenseOverlayContent 排列。类别为内置类别加上
 * 账户自定义的该类型类别；保存成功后调用 [onSaved]。
 */
@Composable
internal fun AddExpenseOverlay(
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    editingItem: ExpenseTransactionItem?,
    parrots: List<ParrotSummary>,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Every initial value comes from editingItem when there is one; all are remembered without
    // keys, so passing a different editingItem later does not reset the form.
    val selectedKind = remember { mutableStateOf(if (editingItem?.isIncome == true) ExpenseEntryKind.Income else ExpenseEntryKind.Expense) }
    val categoryChoices = remember { mutableStateOf(transactionCategoryChoices(selectedKind.value)) }
    // An edited item's category is kept even when it is not among the choices; a new entry starts
    // on the first choice, or on null when there are none.
    val selectedCategoryID = remember { mutableStateOf(editingItem?.category ?: categoryChoices.value.firstOrNull()?.id) }
    // stripTrailingZeros with toPlainString turns an amount of 12.50 into 12.5 and 100.0 into 100
    // rather than 1E+2.
    val amountText = remember { mutableStateOf(editingItem?.amount?.toBigDecimal()?.stripTrailingZeros()?.toPlainString().orEmpty()) }
    // take(10) keeps the yyyy-MM-dd part of a longer date string; a new entry defaults to today's
    // local date.
    val expenseDate = remember { mutableStateOf(editingItem?.date?.take(10) ?: LocalDate.now().toString()) }
    val descriptionText = remember { mutableStateOf(editingItem?.description.orEmpty()) }
    val selectedParrotID = remember { mutableStateOf(editingItem?.parrotID) }
    val isSubmitting = remember { mutableStateOf(false) }
    val showCategoryChoices = remember { mutableStateOf(false) }
    val showExpenseParrotChoices = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Runs again whenever the kind changes; a change cancels the running effect, so a fetch for
    // the previous kind does not overwrite the new kind's choices.
    LaunchedEffect(selectedKind.value) {
        val kind = selectedKind.value
        loadResult {
            apiClient.fetchTransactionCategories(if (kind == ExpenseEntryKind.Income) "income" else "expense", CompatibilityHeaders.from(currentUser))
        }.onSuccess { custom -> categoryChoices.value = transactionCategoryChoices(kind, custom) }
    }
    // The title comes from the matching choice; failing that, a selected ID missing from the list
    // shows the edited item's categoryText or the raw ID; with nothing selected it shows the
    // placeholder.
    val selectedCategoryTitle = categoryChoices.value.firstOrNull { it.id == selectedCategoryID.value }?.title
        ?: selectedCategoryID.value?.let { editingItem?.categoryText ?: it }
        ?: "请选择类别"
    // The edited item's parrotName is used only while the selection is still that item's parrot
    // and that parrot is missing from parrots; any other unmatched selection shows 不关联鹦鹉.
    val selectedParrotTitle = parrots.firstOrNull { it.id == selectedParrotID.value }?.name
        ?: editingItem?.parrotName?.takeIf { selectedParrotID.value != null && selectedParrotID.value == editingItem.parrotID }
        ?: "不关联鹦鹉"
    // The outer box fills the screen with semi-transparent black behind the centred white card.
    Box(Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
        Box(Modifier.fillMaxWidth().padding(16.dp).background(Color.White, RoundedCornerShape(20.dp)).padding(20.dp)) {
            AddExpenseOverlayContent(
                isEditing = editingItem != null,
                onDismiss = onDismiss,
                selectedKind = selectedKind,
                categoryChoices = categoryChoices,
                selectedCategoryID = selectedCategoryID,
                selectedCategoryTitle = selectedCategoryTitle,
                amountText = amountText,
                expenseDate = expenseDate,
                selectedParrotTitle = selectedParrotTitle,
                descriptionText = descriptionText,
                canSubmit = selectedCategoryID.value != null && amountText.value.isNotBlank(),
                scope = scope,
                editingItem = editingItem,
                apiClient = apiClient,
                selectedParrotID = selectedParrotID,
                currentUser = currentUser,
                onSaved = onSaved,
                isSubmitting = isSubmitting,
                showCategoryChoices = showCategoryChoices,
                showExpenseParrotChoices = showExpenseParrotChoices,
                errorMessage = errorMessage,
            ).invoke()
        }
    }
    if (showCategoryChoices.value) {
        // Choices are passed as id and title pairs; a pick stores the ID, and the dialog closes
        // itself.
        AddExpenseChoices("选择${selectedKind.value.title}类别", categoryChoices.value.map { it.id to it.title }, { showCategoryChoices.value = false }) {
            selectedCategoryID.value = it
        }
    }
    if (showExpenseParrotChoices.value) {
        // A null entry leads the list so that a pick can clear the link; the list is typed
        // Pair<Int?, String> to match selectedParrotID.
        AddExpenseChoices("选择鹦鹉", listOf<Pair<Int?, String>>(null to "不关联鹦鹉") + parrots.map { it.id to it.name }, { showExpenseParrotChoices.value = false }) {
            selectedParrotID.value = it
        }
    }
}

/** 选择列表对话框：点一项即选中并关闭。 */
@Composable
private fun <T> AddExpenseChoices(title: String, choices: List<Pair<T, String>>, onDismiss: () -> Unit, onSelect: (T) -> Unit) {
    // Tapping a row calls onSelect before onDismiss, so the value is stored before the show flag
    // is cleared; the 关闭 button only dismisses.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                choices.forEach { (value, label) ->
                    Text(
                        label,
                        Modifier.fillMaxWidth().appClickable { onSelect(value); onDismiss() }.padding(vertical = 12.dp),
                        color = PkTheme.primaryText,
                        fontSize = 15.sp,
                    )
                }
            }
        },
    )
}
