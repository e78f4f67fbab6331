/*
 * Builds the welcome card for the lazy home list from the signed-in user, the parrot list, the
 * incubating egg count and the current weather.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeWelcomeItem(
    private val currentUser: AppUser?,
    private val parrots: MutableState<List<ParrotSummary>>,
    private val incubatingEggCount: MutableState<Int?>,
    private val currentWeather: MutableState<CurrentWeatherPayload>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        // currentUser is a plain, possibly null value fixed at construction. The other three
        // inputs are read from shared state on each composition, and incubatingEggCount may be
        // null.
        HomeWelcomeCard(
            currentUser = currentUser,
            parrots = `HomeScreen$lambda$324`(parrots),
            incubatingEggCount = `HomeScreen$lambda$338`(incubatingEggCount),
            currentWeather = `HomeScreen$lambda$354`(currentWeather),
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
