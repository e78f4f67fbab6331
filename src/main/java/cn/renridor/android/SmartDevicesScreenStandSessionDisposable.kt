/*
 * When the Compose effect is disposed, this calls setExclusive with false for the owner, and it
 * does nothing without a session.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult

class SmartDevicesScreenStandSessionDisposable(
    private val session: AndroidStandBluetoothSession?,
    private val connectionOwner: String,
) : DisposableEffectResult {
    override fun dispose() {
        session?.setExclusive(connectionOwner, false)
    }

}
