/*
 * Shows the species choices as one horizontal lazy row, 8 dp apart: a prompt item first, then one
 * item per option, all driven by the same selected id and onSelect callback.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** 品种选择：先是“请选择品种”，再是各品种，选中的显示为绿色。 */
@Composable
internal fun IncubationSpeciesChoiceRow(options: List<ParrotSpeciesOption>, selectedID: Int?, onSelect: (Int?) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item { IncubationSpeciesPrompt(this, selectedID, onSelect) }
        // Each item gets the whole option list and its index rather than a single option.
        items(options.size) { index -> IncubationSpeciesItem(this, index, options, selectedID, onSelect) }
    }
}
