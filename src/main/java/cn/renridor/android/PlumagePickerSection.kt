/*
 * Renders the plumage colour field and the optional split genes in the add-parrot form, switching
 * between free text and pickers depending on whether the species supplies options. The fields only
 * open the caller's choosers. The chosen colour and split ids are kept by the caller, and this
 * section only reflects color and selectedSplitIds.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * 羽色和携带基因：品种有羽色配置时从选项中选（已选基因以胶囊显示，点按移除），否则羽色手填、不选基因。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PlumagePickerSection(
    color: String,
    colorOptions: List<String>,
    plumageSplitOptions: List<PlumageSplitOption>,
    selectedSplitIds: Set<String>,
    isLoading: Boolean,
    onOpenColorChoices: () -> Unit,
    onOpenSplitChoices: () -> Unit,
    onColorChange: (String) -> Unit,
    onSplitToggle: (PlumageSplitOption) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // An empty option list means the colour is typed in by hand; otherwise a picker field
        // opens the choices, and taps on it are ignored while isLoading is true.
        if (colorOptions.isEmpty()) {
            AddParrotTextInput("羽色", color, "例如 绿色、蓝白", KeyboardType.Text, onColorChange)
        } else {
            AddParrotPickerField("羽色", color, "请选择羽色") { if (!isLoading) onOpenColorChoices() }
        }
        if (plumageSplitOptions.isNotEmpty()) {
            // Selected options keep the order of plumageSplitOptions, not the order they were
            // picked, and ids in selectedSplitIds that match no option are not shown.
            val selected = plumageSplitOptions.filter { it.id in selectedSplitIds }
            AddParrotPickerField("携带基因 (选填)", selected.joinToString("、") { it.name }, "请选择携带的基因") { if (!isLoading) onOpenSplitChoices() }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip passes its option to onSplitToggle, and the × in the label marks the
                // tap as a removal. Chips are disabled while loading.
                selected.forEach { option -> AddParrotChoiceChip("${option.name} ×", null, true, !isLoading, PkTheme.purple) { onSplitToggle(option) } }
            }
        }
    }
}
