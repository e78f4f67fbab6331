/*
 * Shows the prediction results card as a lazy list item with 20 dp horizontal padding. It passes
 * the current results list to the card and picks one of two empty-state texts depending on
 * hasCalculated.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.PairingResultsItem(
    hasCalculated: MutableState<Boolean>,
    results: MutableState<List<PairingResult>>
) {
    PairingResultCard(
        title = "\u9884\u6d4b\u7ed3\u679c",
        emptyText = if (hasCalculated.value) "\u6682\u65e0\u53ef\u5c55\u793a\u7ed3\u679c" else "\u70b9\u51fb\u4e0a\u65b9\u201c\u5f00\u59cb\u8ba1\u7b97\u201d\u540e\u663e\u793a\u7ed3\u679c",
        results = results.value,
        modifier = Modifier.padding(horizontal = 20.dp)
    )
}
