/*
 * Shows the membership message state as one lazy-list item, in 13 sp medium-weight text with 16 dp
 * side padding.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MembershipMessageItem(private val message: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        // Both the text and its color come from message.value. A change to the state updates both,
        // and an empty message still lays out an empty Text.
        Text(
            text = message.value,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = membershipMessageColor(message.value),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
