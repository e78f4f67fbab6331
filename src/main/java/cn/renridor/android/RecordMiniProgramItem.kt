/*
 * Places RecordMiniProgramDetailCard in a lazy list, passing it the loaded record detail with a 16
 * dp horizontal inset.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class RecordMiniProgramItem(
    private val loaded: RecordDetailPayload,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        RecordMiniProgramDetailCard(loaded, modifier = Modifier.padding(horizontal = 16.dp))
    }
}
