package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A feeding's portions (1–10) with − and +, and the pieces one portion gives: minimumPieces to maximumPieces. */
@Composable
internal fun StandFeedingPortion(cycles: Int, enabled: Boolean, minimumPieces: Int, maximumPieces: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        OutlinedButton({ onChange(cycles - 1) }, enabled = enabled && cycles > 1) { Text("−") }
        Text("$cycles 份", color = standText, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
        OutlinedButton({ onChange(cycles + 1) }, enabled = enabled && cycles < 10) { Text("+") }
    }
    Text("每份 " + (if (minimumPieces == maximumPieces) "$minimumPieces" else "$minimumPieces–$maximumPieces") + " 粒", color = standMuted, fontSize = 12.sp)
}
