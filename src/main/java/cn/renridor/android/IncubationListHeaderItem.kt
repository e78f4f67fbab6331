/*
 * Draws the header row of the incubation list, with a bold title on the left and a round refresh
 * button on the right. A tap on the button passes the scope, client, headers, owner and the shared
 * eggs, isLoading and message states to incubationScreenLoadEggs. Whatever that call writes
 * therefore lands in the same state the rest of the screen reads. The class keeps no state of its
 * own and only carries those references into the click handler.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

internal class IncubationListHeaderItem(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val eggs: MutableState<List<IncubationEgg>>,
    private val owner: PageOwner,
    private val isLoading: MutableState<Boolean>,
    private val message: MutableState<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // SpaceBetween pushes the title and the button to opposite edges, and this only works
        // because fillMaxWidth gives the row the full width to spread across.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("孵化列表", color = PkTheme.primaryText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // The 32dp circle is larger than the 15dp icon centred inside it, which makes the tap
            // area bigger than the visible glyph.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    // Refresh button reloads the egg list
                    .appClickable(onClick = {
                        incubationScreenLoadEggs(
                            scope,
                            isLoading,
                            client,
                            headers,
                            owner,
                            eggs,
                            message
                        )
                    }),
                contentAlignment = Alignment.Center
            ) {
                AppRefreshIcon(
                    15.dp,
                    PkTheme.primaryGreen,
                    1.8.dp
                )
            }
        }
    }
}
