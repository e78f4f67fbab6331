/*
 * Shows the shared SubpageHeader as a lazy list item with two fixed strings, passing onBack
 * through untouched.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AboutAppHeaderItem(onBack: () -> Unit) {
    SubpageHeader("\u5173\u4e8e\u6211\u4eec", "\u4e13\u4e1a\u7684\u9e66\u9e49\u62a4\u7406\u52a9\u624b", onBack)
}
