/*
 * Cleanup result for a Compose DisposableEffect on the device-add screen, run when the effect
 * leaves composition or its keys change.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.Job

internal class DeviceAddDisposableEffect(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
    private val ble: AndroidDeviceBluetooth,
    private val actionJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle?.removeObserver(observer)
        // A null job means no action is running; otherwise it is cancelled before Bluetooth is
        // closed.
        actionJob.value?.cancel()
        ble.close()
    }
}
