/*
 * Shows one FAQ entry as a tappable title with an arrow. Whether it is open is decided by the
 * caller through expanded. The caller flips it in onClick, and the answer's action is reported
 * through onOpenAction.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A question that opens to its answer and the action the answer points to. */
@Composable
internal fun FeedbackFaqRow(faq: FeedbackFaqItem, expanded: Boolean, onClick: () -> Unit, onOpenAction: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // The whole title row is the tap target. The row keeps no state of its own, so nothing
        // changes until the caller passes a new expanded value.
        Row(Modifier.fillMaxWidth().appClickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(faq.title, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The arrow points up while open and down while closed. It is decorative, so it has no
            // content description.
            Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null, tint = PkTheme.hintText)
        }
        // The answer and the action link are only composed while expanded, so a collapsed row is
        // just the title line.
        if (expanded) {
            Text(faq.content, color = PkTheme.secondaryText, fontSize = 13.sp, lineHeight = 19.sp)
            // The action link is its own click target, separate from the title row, and calls
            // onOpenAction rather than toggling the row.
            Text(faq.actionText, Modifier.appClickable(onClick = onOpenAction).padding(vertical = 6.dp), color = PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
