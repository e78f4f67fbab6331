/*
 * Draws the consent line as one vertically centred row. It keeps no state of its own: accepted
 * only picks the icon's tint and spoken description, so the caller must flip it inside onToggle
 * for the row to change. The icon and the lead-in text both call onToggle. Each bracketed title
 * passes its own AgreementDocument to onOpen.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The consent line: the circle toggles acceptance, each document title opens that document.
 */
@Composable
internal fun AgreementRow(accepted: Boolean, onToggle: () -> Unit, onOpen: (AgreementDocument) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The same filled check shows in both states; only the tint and the content description
        // tell accepted from not accepted.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = if (accepted) "已同意" else "未同意",
            tint = if (accepted) PkTheme.primaryGreen else PkTheme.border,
            modifier = Modifier.size(20.dp).appClickable(onClick = onToggle),
        )
        // The lead-in text toggles too, so the tap target is wider than the 20 dp icon.
        Text(" 我已阅读并同意", color = PkTheme.secondaryText, fontSize = 12.sp, modifier = Modifier.appClickable(onClick = onToggle))
        Text("《用户协议》", color = PkTheme.primaryGreen, fontSize = 12.sp, modifier = Modifier.appClickable { onOpen(AgreementDocument.UserAgreement) })
        // This joining word has no click handler, so a tap between the two titles does nothing.
        Text("和", color = PkTheme.secondaryText, fontSize = 12.sp)
        Text("《隐私政策》", color = PkTheme.primaryGreen, fontSize = 12.sp, modifier = Modifier.appClickable { onOpen(AgreementDocument.PrivacyPolicy) })
    }
}
