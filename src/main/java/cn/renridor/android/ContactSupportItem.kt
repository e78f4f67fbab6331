/*
 * Shows the contact page header, whose back action calls the onBack callback passed in by the
 * caller.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ContactSupportItem(
    private val onBack: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SubpageHeader(title = "联系我们", subtitle = "遇到问题时可以通过这些方式找到我们", onBack = onBack)
    }
}
