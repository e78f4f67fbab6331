/*
 * Shows a chip that turns green when no species is chosen and passes null to onSelect when tapped.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Leading chip that clears the species selection.
@Composable
internal fun IncubationSpeciesPrompt(scope: LazyItemScope, selectedID: Int?, onSelect: (Int?) -> Unit) {
    // Colours mirror the species chips: green here means the selection is null.
    val noSpeciesColor = if (selectedID == null) PkTheme.primaryGreen else PkTheme.secondaryText
    val selectNoSpecies = remember(onSelect) { { -> onSelect(null) } }
    IncubationActionChip("请选择品种", noSpeciesColor, true, selectNoSpecies)
}
