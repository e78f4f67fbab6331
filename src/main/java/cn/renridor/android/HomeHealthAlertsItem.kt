/*
 * Shows the home health-alert section for a lazy list item, with 16 dp horizontal padding. The
 * alerts come in as a fixed list at construction, not as observable state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeHealthAlertsItem(
    private val healthAlerts: List<HomeHealthAlertItem>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        HomeHealthAlertsSection(
            items = healthAlerts,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
