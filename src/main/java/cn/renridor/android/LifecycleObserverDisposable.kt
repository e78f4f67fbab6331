/*
 * Wraps a lifecycle observer as a Compose effect result, so disposing the effect detaches the
 * observer.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // A null lifecycle makes disposal a no-op.
        lifecycle?.removeObserver(observer)
    }
}
