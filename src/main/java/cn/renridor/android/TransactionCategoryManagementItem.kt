/*
 * Renders, inside a lazy list item, the add-category button and an optional status line below it,
 * using state owned by the caller, so writes here drive the caller's dialog.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.TransactionCategoryManagementItem(isSubmitting: MutableState<Boolean>, newCategoryName: MutableState<String>, showAddDialog: MutableState<Boolean>, message: MutableState<String?>) {
    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Clears the previous name so each dialog opens empty; the button is disabled while a
        // submission runs.
        PrimaryButton(text = "添加新类别", enabled = !isSubmitting.value, onClick = { newCategoryName.value = ""; showAddDialog.value = true })
        // A null message shows nothing; isManagementError picks the error or success colour.
        message.value?.let { value -> Text(text = value, color = if (value.isManagementError()) PkTheme.sick else PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
    }
}
