/*
 * Cleans up a page's reward work when its Compose effect leaves. It cancels the running job and
 * clears its holder, then gives up the page's exclusive claim on the shared stand session.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class SessionJobDisposable(
    private val standBluetoothSession: AndroidStandBluetoothSession?,
    private val bluetoothPageOwner: String,
    private val rewardJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        rewardJob.value?.cancel()
        rewardJob.value = null
        // Release this page's exclusive hold on the shared session
        standBluetoothSession?.setExclusive(bluetoothPageOwner, false)
    }
}
