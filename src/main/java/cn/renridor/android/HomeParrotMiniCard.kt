/*
 * Draws one parrot as a small tappable tile of the given width. The tile holds a round green badge
 * with the first character of the name, then the name and the species, each on a single line.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页的一只鹦鹉：首字头像、名字和品种。 */
@Composable
internal fun HomeParrotMiniCard(parrot: ParrotSummary, width: Dp, onClick: () -> Unit) {
    Column(
        Modifier.width(width).clip(RoundedCornerShape(12.dp)).background(PkTheme.pageTop).appClickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Box(Modifier.size(44.dp).background(PkTheme.primaryGreen, CircleShape), contentAlignment = Alignment.Center) {
            // take(1) keeps only the first character, so "Kiwi" shows "K", and a shorter name
            // never throws.
            Text(parrot.name.take(1), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The name and the species are each held to one line and end with an ellipsis when too
        // long for the tile width.
        Text(parrot.name, color = PkTheme.primaryText, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(parrot.displaySpecies, color = PkTheme.secondaryText, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
