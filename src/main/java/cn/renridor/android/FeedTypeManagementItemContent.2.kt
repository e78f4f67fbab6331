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

/**
 * Item content for a lazy list. All state is held by the caller and is only read or written here.
 */
private class FeedTypeManagementItemContent(
    private val isSubmitting: MutableState<Boolean>,
    private val editingItem: MutableState<FeedTypeItem?>,
    private val name: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedUnit: MutableState<String>,
    private val showEditor: MutableState<Boolean>,
    private val message: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Disabled while a submit is running, so the editor cannot be reopened mid-submit.
            PrimaryButton("添加食物类型", enabled = !isSubmitting.value) {
                openEditor(editingItem, name, selectedType, selectedUnit, showEditor)
            }
            // A null message renders nothing. Error text uses the sick colour and anything else
            // uses green.
            message.value?.let { text ->
                Text(
                    text = text,
                    color = if (text.isManagementError()) PkTheme.sick else PkTheme.primaryGreen,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
