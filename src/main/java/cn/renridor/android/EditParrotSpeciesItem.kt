/*
 * Shows either a loading message or a species selector, depending on the shared loading flag. The
 * selector reads the option list and the chosen species ID from the same state holders the save
 * item uses.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class EditParrotSpeciesItem(
    private val isLoading: MutableState<Boolean>,
    private val speciesOptions: MutableState<List<ParrotSpeciesOption>>,
    private val selectedSpeciesID: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        // Until loading ends, only the placeholder text is shown, so the user cannot pick from an
        // empty or partial list.
        if (isLoading.value) {
            Text(
                text = "正在加载品种...",
                color = PkTheme.secondaryText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        } else {
            SpeciesSelector(
                speciesOptions = speciesOptions.value,
                selectedSpeciesID = selectedSpeciesID.value,
                onSelect = remember { { next: Int -> selectedSpeciesID.value = next } },
            )
        }
    }
}
