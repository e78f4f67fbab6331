/*
 * Renders a feed type form: a title, a name input, a type menu built from key/label pairs, a g/ml
 * unit switch, and cancel and confirm actions. The menu shows labels but reports keys, and the
 * parent passes new values back in on the next composition.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The feed type editor's content, drawn by invoke() from a composable. All state is hoisted: it only renders the given values and reports changes through the
 * callbacks.
 */
class FeedTypeEditorContent(
    private val title: String,
    private val name: String,
    private val onNameChange: (String) -> Unit,
    private val selectedType: String,
    private val typeOptions: List<Pair<String, String>>,
    private val onTypeChange: (String) -> Unit,
    private val selectedUnit: String,
    private val onUnitChange: (String) -> Unit,
    private val isSubmitting: Boolean,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) {
    @Composable
    fun invoke() {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(
                    title,
                    color = PkTheme.primaryText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                SmartHomeTextInput("食物名称", "请输入食物名称", name, onValueChange = onNameChange)
                // A blank selectedType always shows the placeholder, even if the label lookup
                // would return something; for example, "" gives the placeholder text.
                val typeLabel = feedTypeManagementLabel(selectedType, typeOptions).takeIf { selectedType.isNotBlank() } ?: "请选择类型"
                // The placeholder is listed first, and each pick is mapped back to a key through
                // the first pair whose label matches. Choosing the placeholder matches no pair, so
                // onTypeChange gets "", which clears the type; if two labels are the same, the
                // first key wins.
                PairingMenuRow(
                    title = "类型",
                    value = typeLabel,
                    options = listOf("请选择类型") + typeOptions.map { it.second },
                    onSelect = { label -> onTypeChange(typeOptions.firstOrNull { it.second == label }?.first ?: "") }
                )
                // Each unit's value is also its label, so selectedUnit must be "g" or "ml" to
                // match a segment.
                SettingsSegmentedControl(
                    options = listOf("g" to "g", "ml" to "ml"),
                    selectedValue = selectedUnit,
                    onValueChange = onUnitChange
                )
                // Both actions get enabled = false while isSubmitting is true, so neither can fire
                // again during a pending submit.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    Text("取消", modifier = Modifier.padding(12.dp).appClickable(enabled = !isSubmitting, onClick = onDismiss), color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("确定", modifier = Modifier.padding(12.dp).appClickable(enabled = !isSubmitting, onClick = onConfirm), color = PkTheme.primaryGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
    }
}
