/*
 * Binds a gender selector in one lazy list item to a shared mutable string that the save item
 * later reads.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EditParrotGenderItem(
    private val gender: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        GenderSelector(
            selected = gender.value,
            onSelect = remember { { next -> gender.value = next } },
        )
    }
}
