/*
 * Teardown handle for the weighing page's DisposableEffect, which stops the page, its lifecycle
 * observer and Bluetooth weighing together.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * 该句柄负责停用页面、移除生命周期观察者并结束蓝牙称重。
 */
class StandWeighingDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
    private val ble: AndroidDeviceBluetooth,
    private val pageActive: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // After this, the failure path in tareStandReading no longer ends weighing or calls
        // onUnavailable.
        setPageActive(pageActive, false)
        lifecycle?.removeObserver(observer)
        ble.finishWeighing()
    }
}
