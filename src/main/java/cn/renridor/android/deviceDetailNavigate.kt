package cn.renridor.android

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Opens page target on top of the detail's page stack; the page shown is its last. */
internal fun deviceDetailNavigate(navigation: SnapshotStateList<String>, target: String) {
    if (navigation.lastOrNull() != target) navigation.add(target)
}
