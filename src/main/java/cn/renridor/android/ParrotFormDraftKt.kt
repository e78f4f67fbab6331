/*
 * Keeps a ParrotFormDraft across recomposition and saved-state restoration, keyed by scope and
 * recordId. The saver stores the draft's map and restores only a map saved for the same scope and
 * recordId. A mismatch, or a change in either key, leaves initial to build a fresh draft.
 */
@file:JvmName("ParrotFormDraftKt")

package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
fun rememberParrotFormDraft(
    scope: String,
    recordId: Int?,
    initial: () -> ParrotFormDraft,
): ParrotFormDraft {
    val saver = remember(scope, recordId) {
        mapSaver(
            save = { draft -> draft.savedValues() },
            restore = { values -> ParrotFormDraft.restore(values, scope, recordId) },
        )
    }
    return rememberSaveable(inputs = *arrayOf(scope, recordId), saver = saver, init = initial)
}
