/*
 * Shows the edit form's current error message in the theme's sick colour, read from state the
 * caller holds.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.EditRecordErrorMessageText(errorMessage: MutableState<String?>) {
    // A null message renders an empty Text, so the row stays in place.
    Text(text = errorMessage.value ?: "", color = PkTheme.sick, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}
