/*
 * On dispose, snapshots the write scope's child jobs and hands them to
 * StandVoiceSettingsCancelChildren on a new main-thread scope.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class StandVoiceSettingsWriteDispose(private val writeScope: CoroutineScope) : DisposableEffectResult {
    override fun dispose() {
        // This throws if the scope's context holds no Job.
        val parent = writeScope.coroutineContext[Job]!!
        val children = parent.children.toList()
        // Children started after the snapshot are not included.
        CoroutineScope(Dispatchers.Main.immediate).launch { StandVoiceSettingsCancelChildren(children, parent).invoke() }
    }
}
