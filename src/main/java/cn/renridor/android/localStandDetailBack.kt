package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * Back on LocalStandDetail: a page opened inside it returns to the page it was opened on (selectedPage); that page
 * itself leaves through onBack. The message line is cleared either way.
 */
internal fun localStandDetailBack(
    selectedPage: String,
    page: String,
    onBack: () -> Unit,
    navigateTo: (String) -> Unit,
    localPage: MutableState<String>,
    message: MutableState<String>,
) {
    message.value = ""
    if (page == selectedPage) onBack() else navigateLocalStand(navigateTo, localPage, selectedPage)
}
