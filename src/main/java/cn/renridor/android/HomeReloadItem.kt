/*
 * Draws the home error-and-retry row: the current error message in the sick theme colour above a
 * reload button. The three MutableState fields are shared with the home screen. This item reads
 * the error message and loading flag, and writes only the reload nonce.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HomeReloadItem(
    private val errorMessage: MutableState<String?>,
    private val isLoadingHomeData: MutableState<Boolean>,
    private val homeReloadNonce: MutableState<Int>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null message renders as empty text rather than removing the Text, so the button
            // stays in the same column position.
            Text(
                text = `HomeScreen$lambda$361`(errorMessage).orEmpty(),
                color = PkTheme.sick,
                fontSize = 13.sp,
            )
            // The button is disabled while isLoadingHomeData is true, so it cannot bump the nonce
            // mid-load. Each press reads the current nonce and writes it back plus one, for
            // example 3 becomes 4.
            PrimaryButton(
                text = "重新加载",
                enabled = !`HomeScreen$lambda$367`(isLoadingHomeData),
                onClick = {
                    // Bumping the nonce triggers the home data to load again.
                    `HomeScreen$lambda$365`(homeReloadNonce, `HomeScreen$lambda$364`(homeReloadNonce) + 1)
                },
            )
        }
    }
}
