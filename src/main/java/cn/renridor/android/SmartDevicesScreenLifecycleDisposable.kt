/*
 * When the Compose effect is disposed, this removes the observer from the lifecycle, and it does
 * nothing if the lifecycle is null.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class SmartDevicesScreenLifecycleDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle?.removeObserver(observer)
    }

}
