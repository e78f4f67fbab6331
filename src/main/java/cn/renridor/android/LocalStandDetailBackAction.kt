/*
 * No-argument callback that, when invoked, runs localStandDetailBack with the captured page names,
 * back and navigation callbacks, and the local page and message states.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class LocalStandDetailBackAction(
    private val selectedPage: String,
    private val page: String,
    private val onBack: () -> Unit,
    private val navigateTo: (String) -> Unit,
    private val localPage: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
localStandDetailBack(selectedPage, page, onBack, navigateTo, localPage, message)
    }
}
