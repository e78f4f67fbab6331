/*
 * Picks the confirm button's label from the shared busy flag and from whether a recovery object
 * was given. The busy label comes first, so it shows even while recovery is set.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ButtonLabelContent(
    private val recovery: JSONObject?,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    internal fun RowScope.ButtonLabel() {
                    Text(
                        when {
                            // Checked first: while an action runs, the button reads as in progress
                            // whatever the recovery state is.
                            busy.value -> "正在确认…"
                            recovery != null -> "检查清理状态"
                            else -> "确认联网并继续"
                        },
                    )
    }
}
