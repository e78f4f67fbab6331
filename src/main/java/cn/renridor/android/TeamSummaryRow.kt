/*
 * Renders a team as a bordered, tappable row. It shows the name, the role with member count,
 * optional description and invite code lines, and at the end either a current-team pill or a
 * switch label. What a tap does is left to onClick, and the row changes no state itself.
 */
package cn.renridor.android

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One of the user's teams: its role, size and invite code (shown to those who may invite); a tap switches to it. */
@Composable
internal fun TeamSummaryRow(team: TeamSummary, busy: Boolean, onClick: () -> Unit) {
    // isCurrent is nullable. A null counts as not current, so that row gets the plain border and
    // the switch label.
    val current = team.isCurrent == true
    Row(
        Modifier.fillMaxWidth().border(1.dp, if (current) PkTheme.primaryGreen else PkTheme.border, RoundedCornerShape(14.dp))
            .appClickable(!busy, onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(team.name, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // A null memberCount shows 1, so the text ends "· 1人". A count of 5 ends "· 5人".
            Text("${team.displayRole} · ${team.memberCount ?: 1}人", color = PkTheme.secondaryText, fontSize = 12.sp)
            team.description?.let { Text(it, color = PkTheme.hintText, fontSize = 12.sp) }
            // Each optional line appears only for a non-null value. An empty string still produces
            // a line.
            team.inviteCode?.let { Text("邀请码：$it", color = PkTheme.infoBlue, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
        }
        if (current) StatusPill("当前团队", PkTheme.primaryGreen.copy(alpha = 0.12f), PkTheme.primaryGreen)
        else Text("切换", color = PkTheme.infoBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
