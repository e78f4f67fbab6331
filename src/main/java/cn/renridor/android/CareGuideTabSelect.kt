/*
 * A click action for a care-guide tab: invoking it stores that tab's key in the shared active-tab
 * state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class CareGuideTabSelect(
    private val tab: CareGuideTabChoice,
    private val activeTab: MutableState<String>
) : Function0<kotlin.Unit> {
    override fun invoke() {
        activeTab.value = tab.key
    }
}
