/*
 * Lazy-list header item for the membership center, wiring its back action to onBack.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.MembershipCenterHeaderItem(
    onBack: () -> Unit
) {
    SubpageHeader("会员中心", "升级解锁更多权益", onBack)
}
