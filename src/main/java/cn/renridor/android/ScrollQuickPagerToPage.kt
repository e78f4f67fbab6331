/*
 * Animates the given pager to page index, suspending until the scroll finishes.
 */
package cn.renridor.android

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollQuickPagerToPage(quickPager: PagerState, index: Int) {
    quickPager.animateScrollToPage(index)
}
