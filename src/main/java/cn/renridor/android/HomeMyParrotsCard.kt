/*
 * Shows the user's parrots in a card as a horizontally scrolling row, under a heading whose link
 * calls onShowAllParrots. Each index is drawn by HomeMyParrotsItemContent, which receives the list
 * and onOpenParrot.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页“我的鹦鹉”：横向滑动的小卡片，点开一只，或查看全部。 */
@Composable
internal fun HomeMyParrotsCard(
    parrots: List<ParrotSummary>,
    onOpenParrot: (ParrotSummary) -> Unit,
    onShowAllParrots: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The heading takes the remaining width, which pushes the show-all link to the right
            // edge.
            Text("我的鹦鹉", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("查看全部", color = PkTheme.primaryGreen, fontSize = 13.sp, modifier = Modifier.appClickable(onClick = onShowAllParrots))
        }
        LazyRow(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only count and contentType are given, so items have no key and are tracked by
            // position. contentType comes from HomeMyParrotsContentTypeLookup, built over the same
            // list.
            items(
                count = parrots.size,
                contentType = HomeMyParrotsContentTypeLookup(HomeMyParrotsNullKey.INSTANCE, parrots),
            ) { index ->
                HomeMyParrotsItemContent(parrots, parrots, onOpenParrot).invoke(this, index)
            }
        }
    }
}
