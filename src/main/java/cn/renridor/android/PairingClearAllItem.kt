/*
 * Shows a single gradient button in a padded box. When pressed, it passes the scope, client, user
 * and the records and message states to `PairingCalculatorScreen$clearRecords`.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// List item with the button that clears all pairing records; disabled while there are none.
internal class PairingClearAllItem(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val records: MutableState<List<PairingRecordItem>>,
    private val message: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // enabled is true only while records holds at least one item. It is re-read on each
        // recomposition, so it tracks changes to the shared list.
        Box(
            modifier = Modifier.padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart,
            content = {
                PairingGradientButton(
                    text = "清空所有",
                    enabled = records.value.isNotEmpty(),
                    onClick = { `PairingCalculatorScreen$clearRecords`(scope, client, user, records, message) }
                )
            }
        )
    }
}
