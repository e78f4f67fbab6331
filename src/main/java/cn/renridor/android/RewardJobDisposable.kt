package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class RewardJobDisposable(
    private val standBluetoothSession: AndroidStandBluetoothSession?,
    private val stand: Boolean,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val rewardJob: MutableState<Job?>
) : DisposableEffectResult {
    /**
     * Cancels and clears the reward job before the connection may be closed, so no stale job is
     * left referenced.
     */
    override fun dispose() {
        rewardJob.value?.cancel()
        rewardJob.value = null
        // The connection is only owned here when it is not shared through a stand session
        if (standBluetoothSession == null || !stand) rewardBluetooth.close()
    }
}
