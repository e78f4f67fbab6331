/*
 * Compose disposal result that removes the lifecycle observer, when a lifecycle was given, and
 * then closes the network stand scale.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class ScaleLifecycleDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
    private val scale: NetworkStandScale,
) : DisposableEffectResult {
    override fun dispose() { lifecycle?.removeObserver(observer); scale.close() }
}
