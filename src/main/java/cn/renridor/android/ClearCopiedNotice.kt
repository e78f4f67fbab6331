/*
 * Waits two seconds, then clears the notice only if it still shows the copied text and nothing
 * newer has replaced it.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearCopiedNotice(bindingNotice: MutableState<String>) {
    delay(2_000)
    if (bindingNotice.value == "已复制") bindingNotice.value = ""
}
