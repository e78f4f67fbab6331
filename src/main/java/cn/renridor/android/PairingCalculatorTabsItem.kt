/*
 * Draws a two-pill switcher inside a lazy list item, and each pill writes its tab key into the
 * shared selectedTab state. Choosing the records pill also starts a records load through
 * `PairingCalculatorScreen$loadRecords`. That call is handed the scope, client and user, along
 * with the loading, records and message states this class holds.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// List item with the pill switcher between the calculator and the pairing records tab.
internal class PairingCalculatorTabsItem(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val selectedTab: MutableState<String>,
    private val isRecordsLoading: MutableState<Boolean>,
    private val records: MutableState<List<PairingRecordItem>>,
    private val message: MutableState<String?>
) {
    /**
     * Both pills read selectedTab.value, so they recompose when it changes. A key other than
     * "calculator" or "records" leaves neither pill selected. Tapping the records pill reloads
     * every time, even when that tab is already showing.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // Each pill has weight 1, so the two split the row width equally. The 999.dp radius is
        // clamped to half the row height, which gives fully round ends. The border reuses that
        // shape so it follows the clipped outline.
        Row(
            modifier = Modifier.padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(color = Color(0xFFF1F5F9))
                .border(width = 1.dp, color = Color(0xFFE2E8F0), shape = RoundedCornerShape(999.dp))
                .padding(all = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
            content = {
                PairingTabPill(
                    label = "计算器",
                    selected = selectedTab.value == "calculator",
                    modifier = Modifier.weight(weight = 1F),
                    onClick = { selectedTab.value = "calculator" }
                )
                PairingTabPill(
                    label = "配对记录",
                    selected = selectedTab.value == "records",
                    modifier = Modifier.weight(weight = 1F),
                    onClick = {
                        selectedTab.value = "records"
                        `PairingCalculatorScreen$loadRecords`(scope, isRecordsLoading, client, user, records, message)
                    }
                )
            }
        )
    }
}
