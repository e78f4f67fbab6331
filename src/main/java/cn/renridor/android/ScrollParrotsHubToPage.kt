/*
 * Animates the pager to the given page, suspending until the animation completes.
 */
package cn.renridor.android

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollParrotsHubToPage(
    pager: PagerState,
    page: Int
) {
    pager.animateScrollToPage(page)
}
