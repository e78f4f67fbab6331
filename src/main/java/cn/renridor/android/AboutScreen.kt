/*
 * Lays out the about page as a lazy list with two items: a header that takes onBack, and a filing
 * card that gets the Android context read here during composition.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** About the app: its name, version and filing number, which opens the filing query. */
@Composable
internal fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Items sit 12dp apart, and 24dp of bottom padding follows the last item so the card does not
    // touch the screen edge.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { AboutAppHeaderItem(onBack) }
        item { AboutAppFilingCard(context) }
    }
}
