/*
 * Draws one care guide section inside a glass card, with the title above one row per item. Each
 * row starts with the emoji or a dot and loads its icon off the main thread. The icon replaces the
 * text glyph only if a bitmap actually arrives.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 护理指南的一节：标题和条目；条目前是图标（有 iconUrl 且能加载时），否则是 emoji 或圆点。 */
@Composable
internal fun CareGuideSectionCard(section: CareGuideSection) {
    GlassCard {
        Text(section.title, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Rows are keyed by position and icon URL, so a row whose URL changes starts a fresh load
        // instead of reusing the previous row's bitmap.
        section.items.forEachIndexed { index, item ->
            key(index, item.iconUrl) {
                // produceState starts at null and restarts whenever iconUrl changes, so the row
                // shows its emoji or dot until the load finishes. A null URL never loads at all.
                val icon = produceState<ImageBitmap?>(null, item.iconUrl) {
                    // The loader runs on the IO dispatcher, and whatever it returns becomes the
                    // state value; a null result keeps the text fallback.
                    value = item.iconUrl?.let { url -> withContext(Dispatchers.IO) { CareGuideItemIconLoader(url)(this) } }
                }.value
                Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (icon != null) Image(icon, contentDescription = null, modifier = Modifier.size(20.dp))
                    else Text(item.emoji ?: "•", fontSize = 15.sp)
                    // weight(1f) gives the text the row's remaining width after the icon and the
                    // 8.dp gap.
                    Text(item.text, color = PkTheme.secondaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
