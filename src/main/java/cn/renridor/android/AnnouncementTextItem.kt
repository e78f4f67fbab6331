package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lazy-list item showing one centred announcement line at 13 sp in PkTheme.sick. The text is fixed
 * when the item is built, so different text needs a new instance.
 */
private class AnnouncementTextItem(private val text: String) : Function3<LazyItemScope, Composer, Int, kotlin.Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        val dirty = changed
        // Nothing to redraw when the parent says the inputs are unchanged and recomposition may be skipped.
        if (dirty and 0b0001_0001 == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace markers are emitted only while a trace is recording. The matching end call
            // comes after Text.
            if (isTraceInProgress()) traceEventStart(
                -660447121,
                dirty,
                -1,
                "cn.renridor.android.AnnouncementsCenterScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:19952)"
            )
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                textAlign = TextAlign.Center,
                color = PkTheme.sick,
                fontSize = 13.sp
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
