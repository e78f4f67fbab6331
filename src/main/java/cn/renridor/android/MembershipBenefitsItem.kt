/*
 * Wraps the benefits comparison in a glass card with 16 dp side padding, forming one lazy-list
 * item. It passes the same limits state straight through.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MembershipBenefitsItem(private val limits: MutableState<MembershipLimitsPayload>) {
    @Composable
    fun LazyItemScope.Content() { GlassCard(Modifier.padding(horizontal = 16.dp), 16.dp) { MembershipBenefitsContent(limits).Content() } }
}
