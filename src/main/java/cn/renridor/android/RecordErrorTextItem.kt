/*
 * Shows the current error message as a plain lazy-list text item in the theme's sick colour, at 13
 * sp and medium weight, with a 16 dp horizontal inset.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class RecordErrorTextItem(
    private val errorMessage: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = errorMessage.value.orEmpty(),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = PkTheme.sick,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
