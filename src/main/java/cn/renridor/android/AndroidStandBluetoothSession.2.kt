package cn.renridor.android

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Defaults to null, so any reader outside a provider must handle a missing session.
 */
val LocalStandBluetoothSession = staticCompositionLocalOf<AndroidStandBluetoothSession?> { null }
