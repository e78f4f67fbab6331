/*
 * Summarises one parent's chosen colour and carried genes in a bordered block; tapping it calls
 * onOpen. When the suggestion has a colour, a further line shows that colour with its rounded
 * estimated average price.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** 一只亲鸟的羽色与携带基因，点按打开羽色选择；有建议时在下方显示最佳配对颜色和预估均价。 */
@Composable
internal fun PairingPlumageSection(
    role: PairingPlumageRole,
    color: String,
    mutations: List<String>,
    suggestionTitle: String,
    suggestion: PairingSuggestion,
    onOpen: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth()
            .border(BorderStroke(1.dp, role.accent.copy(alpha = 0.4f)), RoundedCornerShape(12.dp))
            .appClickable(onClick = onOpen)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(role.title, color = role.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // A blank colour shows a prompt in the hint colour instead of an empty line.
        Text(color.ifBlank { "请选择颜色" }, color = if (color.isBlank()) PkTheme.hintText else PkTheme.primaryText, fontSize = 16.sp)
        Text(
            if (mutations.isEmpty()) "未选择携带基因" else "携带：${mutations.joinToString("、")}",
            color = PkTheme.secondaryText,
            fontSize = 12.sp,
        )
        // A blank suggestion colour counts as no suggestion, so the price line is hidden even if
        // value is set.
        if (suggestion.color.isNotBlank()) {
            // The price is rounded to whole yuan, so 1234.6 shows ¥1235; roundToInt throws for
            // NaN.
            Text(
                "$suggestionTitle：${suggestion.color} · 预估均价 ¥${suggestion.value.roundToInt()}",
                color = PkTheme.infoBlue,
                fontSize = 12.sp,
            )
        }
    }
}
