/*
 * Shows a tappable card that opens the personal-to-team migration flow. A click clears the
 * migration preview, candidate list, selection and message held in shared state. It then sets
 * showPersonalMigration so the caller can show the flow with nothing left from an earlier attempt.
 */
package cn.renridor.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Keeps only the five holders the click writes to; the card reads none of them when drawing.
 */
internal class TeamPersonalMigrationIntroItem(
    private val migrationPreview: MutableState<JSONObject?>,
    private val migrationCandidates: MutableState<List<Pair<Int, String>>>,
    private val migrationSelection: MutableState<Set<Int>>,
    private val message: MutableState<String?>,
    private val showPersonalMigration: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        GlassCard(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clickable(
                    onClick = remember {
                        {
                            // Reset any previous migration state before opening the personal migration flow.
                            migrationPreview.value = null
                            migrationCandidates.value = emptyList<Pair<Int, String>>()
                            migrationSelection.value = emptySet<Int>()
                            message.value = null
                            // Set after the four resets in the same handler, so the opened flow
                            // starts with a null preview, empty candidates and selection, and no
                            // message.
                            showPersonalMigration.value = true
                        }
                    }
                ),
            cornerRadius = 16.dp,
        ) {
            // The whole card is the click target; there is no separate button, only this title and
            // subtitle.
            SectionTitle("个人数据迁入团队", "预览我的个人鹦鹉及关联历史，确认后迁入当前团队。")
        }
    }
}
