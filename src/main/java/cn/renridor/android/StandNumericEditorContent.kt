/*
 * Renders a numeric-entry panel with a title, description, optional preset chips, a single-line
 * text field with its unit, the allowed range, an optional error, cancel and confirm buttons and a
 * footnote. The caller owns all state: this class only shows value and error and reports changes
 * through its callbacks. Chip taps and typing both go through onValue, so the caller sees one
 * stream of text edits. Content needs a ColumnScope receiver, so it can only be called inside a
 * Column.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.text.removeSuffix

/**
 * Holds only constructor values and draws them. It never parses or checks the typed text, so range
 * checks and the error message come from the caller.
 */
private class StandNumericEditorContent(
    private val title: String,
    private val description: String,
    private val presets: List<Int>,
    private val value: String,
    private val onValue: (String) -> Unit,
    private val minimum: Double,
    private val maximum: Double,
    private val unit: String,
    private val error: String,
    private val footnote: String,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) {

    @Composable
    fun ColumnScope.Content() {
        // imePadding keeps the field and buttons above the on-screen keyboard while it is open.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 18.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                title,
                color = standText,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                description,
                color = standMuted,
                fontSize = 13.sp,
                lineHeight = 21.sp,
            )
            if (presets.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only presets inside the allowed range are offered as chips.
                    for (preset in presets) {
                        val presetValue = preset.toDouble()
                        // Both bounds are inclusive. With minimum 1 and maximum 10, presets 0, 1,
                        // 10 and 12 show chips only for 1 and 10.
                        if (presetValue >= minimum && presetValue <= maximum) {
                            SuggestionChip(
                                onClick = { onValue(preset.toString()) },
                                label = { Text(preset.toString()) },
                            )
                        }
                    }
                }
            }
            OutlinedTextField(
                value = value,
                onValueChange = onValue,
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 22.sp),
                trailingIcon = { Text(unit) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
            )
            // Removing ".0" turns 1.0 into "1" but leaves 2.5 as "2.5". A large bound like 1.0E7
            // keeps its exponent form, because that text does not end in ".0".
            val rangeDescription =
                "可设置 ${minimum.toString().removeSuffix(".0")}–${maximum.toString().removeSuffix(".0")} $unit"
            Text(
                rangeDescription,
                color = standMuted,
                fontSize = 12.sp,
            )
            // A blank or whitespace-only error hides the line completely.
            if (error.isNotBlank()) {
                Text(error, color = Color(0xFF984B32), fontSize = 12.sp)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons use weight 1f, so they split the row width equally.
                StandSecondaryButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                ) {
                    Text("取消")
                }
                StandPrimaryButton(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                ) {
                    Text("确定")
                }
            }
            // Modifier.align here uses the inner Column's scope, which centres the footnote
            // horizontally.
            Text(
                footnote,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = standMuted,
                fontSize = 11.sp,
            )
        }
    }
}
