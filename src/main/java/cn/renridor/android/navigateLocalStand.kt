package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Opens page tab of LocalStandDetail, and of the stack that holds it. */
internal fun navigateLocalStand(navigateTo: (String) -> Unit, localPage: MutableState<String>, tab: String) {
    localPage.value = tab
    navigateTo(tab)
}
