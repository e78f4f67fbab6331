package cn.renridor.android

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Leaves the page on top of the detail's stack; from the first page, leaves the detail. */
internal fun deviceDetailBack(navigation: SnapshotStateList<String>, onBack: () -> Unit) {
    if (navigation.size > 1) navigation.removeAt(navigation.lastIndex) else onBack()
}
