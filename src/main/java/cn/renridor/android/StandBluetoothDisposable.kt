/*
 * Cleanup result for a disposable effect: disposing it unregisters the lifecycle observer when a
 * lifecycle was given, then closes the Bluetooth session.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class StandBluetoothDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
    private val session: AndroidStandBluetoothSession
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle?.removeObserver(observer)
        session.close()
    }
}
