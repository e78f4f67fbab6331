/*
 * Shows an editor form that holds no state. Each field value comes from the caller, and each
 * change goes back through its own callback, so the caller owns the draft and decides what saving
 * does. Status is chosen from four fixed chips, and the current one is drawn green. While
 * isSubmitting is true, the status chips, the cancel chip and the save button are disabled, and
 * the button reads "保存中". Dates are free text; the placeholders show the expected formats, but
 * nothing here checks them.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 编辑孵化蛋的卡片：标签、日期、品种、状态、出雏日期和备注。 */
@Composable
internal fun IncubationEggEditorCard(
    speciesOptions: List<ParrotSpeciesOption>,
    label: String,
    laidDate: String,
    startDateTime: String,
    speciesId: Int?,
    status: String,
    hatchDate: String,
    notes: String,
    isSubmitting: Boolean,
    onLabelChange: (String) -> Unit,
    onLaidDateChange: (String) -> Unit,
    onStartDateTimeChange: (String) -> Unit,
    onSpeciesChange: (Int?) -> Unit,
    onStatusChange: (String) -> Unit,
    onHatchDateChange: (String) -> Unit,
    onNotesChange: (String) -> Unit,
    onReset: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier,
) {
    GlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionTitle(title = "编辑孵化蛋", subtitle = "留空的项保持原样")
            TeamTextInput(label = "标签", placeholder = "例如 A1 / 第一窝 1 号蛋", value = label, onValueChange = onLabelChange)
            // Top alignment keeps the two date inputs level even if one grows taller.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Box(Modifier.weight(1f)) { TeamTextInput(label = "产蛋日期", placeholder = "yyyy-MM-dd", value = laidDate, onValueChange = onLaidDateChange) }
                Box(Modifier.weight(1f)) { TeamTextInput(label = "开始孵化时间", placeholder = "yyyy-MM-dd HH:mm", value = startDateTime, onValueChange = onStartDateTimeChange) }
            }
            IncubationSpeciesChoiceRow(options = speciesOptions, selectedID = speciesId, onSelect = onSpeciesChange)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // value is both sent to onStatusChange and compared with status, while text is
                // what the chip shows. A status string outside these four leaves every chip grey.
                listOf("incubating" to "孵化中", "hatched" to "已出雏", "failed" to "失败", "stopped" to "已停止").forEach { (value, text) ->
                    IncubationActionChip(text, if (value == status) PkTheme.primaryGreen else PkTheme.secondaryText, !isSubmitting) { onStatusChange(value) }
                }
            }
            TeamTextInput(label = "出雏日期", placeholder = "yyyy-MM-dd", value = hatchDate, onValueChange = onHatchDateChange)
            TeamTextInput(label = "备注", placeholder = "可记录亲鸟、窝箱、温湿度说明", value = notes, onValueChange = onNotesChange)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The button's label and its enabled flag both follow isSubmitting.
                Box(Modifier.weight(1f)) { PrimaryButton(text = if (isSubmitting) "保存中" else "保存修改", enabled = !isSubmitting, onClick = onSubmit) }
                IncubationActionChip("取消", PkTheme.secondaryText, !isSubmitting, onReset)
            }
        }
    }
}
