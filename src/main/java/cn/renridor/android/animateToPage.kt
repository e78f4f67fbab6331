/*
 * Animates a pager's scroll to the given page index, suspending the caller.
 */
package cn.renridor.android

import androidx.compose.foundation.pager.PagerState

private suspend fun animateToPage(homePager: PagerState, page: Int) {
    homePager.animateScrollToPage(page)
}
