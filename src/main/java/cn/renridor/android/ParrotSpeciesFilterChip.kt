/*
 * Shows a species menu chip whose options the caller supplies.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ParrotSpeciesFilterChip(
    selectedSpeciesName: String,
    speciesOptions: List<String>,
    onSpeciesSelected: (String) -> Unit
) {
    // Highlighted unless the name equals "全部品种"; only an option with exactly that text returns the
    // chip to unhighlighted.
    ParrotFilterMenuChip(
        label = selectedSpeciesName,
        selected = selectedSpeciesName != "全部品种",
        options = speciesOptions,
        onSelected = onSpeciesSelected
    )
}
