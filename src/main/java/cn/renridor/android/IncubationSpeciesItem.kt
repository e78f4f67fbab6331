/*
 * Draws one species chip, green when its id equals the selection, and sends that id to onSelect
 * when tapped.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun IncubationSpeciesItem(scope: LazyItemScope, index: Int, items: List<ParrotSpeciesOption>, selectedID: Int?, onSelect: (Int?) -> Unit) {
    val option = items[index]
    val optionName = option.name
    val optionID = option.id
    // A null selection never matches, so with nothing chosen every option uses the secondary text
    // colour.
    val optionColor = if (((selectedID == null) || (optionID != selectedID))) PkTheme.secondaryText else PkTheme.primaryGreen
    val selectOption = remember(onSelect, option) { SpeciesOptionSelect(onSelect, option) }
    IncubationActionChip(optionName, optionColor, true, selectOption)
}
