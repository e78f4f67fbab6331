/*
 * Frames a device page as a full-size column: a fixed top bar and, below it, a weighted column
 * that scrolls the content. Back handling is registered in composition, so it holds only while the
 * page is shown.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A device page over the list: a bar with back, the title and (given onRefresh) refresh, then the
 * scrolling content. Stand pages are light with green actions, other devices' bar is green; back,
 * as the system's back, calls onBack. The page is opaque and takes the taps meant for what it covers.
 */
@Composable
internal fun DevicePage(
    title: String,
    busy: Boolean,
    stand: Boolean,
    onBack: () -> Unit,
    onRefresh: (() -> Unit)?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // BackHandler registers while this page is composed, and the most recently added enabled
    // handler wins, so a page shown over the list takes back before anything beneath it.
    BackHandler(onBack = onBack)
    // Stand bars use the same colour as the page background, so the bar blends in; other devices
    // get the green bar with a white title and icon.
    val bar = if (stand) Color(0xFFF6F8F5) else standGreen
    // The no-op clickable with a null indication swallows taps without a ripple, which is how the
    // page keeps them from reaching what it covers.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F8F5))
            .clickable(remember { MutableInteractionSource() }, null) {},
    ) {
        // statusBarsPadding comes after background, so the bar colour runs under the status bar
        // while the buttons and title sit below it.
        Row(Modifier.fillMaxWidth().background(bar).statusBarsPadding().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = if (stand) standText else Color.White)
            }
            Text(
                title,
                Modifier.weight(1f),
                color = if (stand) standText else Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (onRefresh != null) TextButton(onRefresh, enabled = !busy) { RefreshLabel(stand) }
        }
        // weight(1f) gives the content the height left under the bar, so only the content scrolls.
        // The padding follows verticalScroll, so it scrolls with the content.
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}
