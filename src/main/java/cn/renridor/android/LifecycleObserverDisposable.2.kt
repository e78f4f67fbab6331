package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Stops the observer receiving events; with a null lifecycle nothing happens.
     */
    override fun dispose() {
        lifecycle?.removeObserver(observer)
    }
}
