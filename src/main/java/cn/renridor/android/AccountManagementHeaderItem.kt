/*
 * Wraps SubpageHeader as a lazy list item with two fixed strings and hands onBack straight
 * through.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AccountManagementHeaderItem(onBack: () -> Unit) {
    SubpageHeader("\u8d26\u53f7\u7ba1\u7406", "\u7ed1\u5b9a\u6216\u8bbe\u7f6e\u767b\u5f55\u8d26\u53f7", onBack)
}
