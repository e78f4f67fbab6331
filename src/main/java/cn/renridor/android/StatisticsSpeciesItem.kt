/*
 * Shows the species card as one lazy-list item, inset 16 dp on each side like the overview rows.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StatisticsSpeciesItem(speciesRows: List<StatisticsSpeciesRow>) {
    StatisticsSpeciesCard(speciesRows, Modifier.padding(horizontal = 16.dp))
}
