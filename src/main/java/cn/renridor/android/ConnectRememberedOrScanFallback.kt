package cn.renridor.android

import kotlinx.coroutines.delay

// Falls back to scanning when the remembered device has not connected shortly after the attempt began.
suspend fun connectRememberedOrScanFallback(bluetooth: AndroidDeviceBluetooth, generation: Int, timeoutMillis: Long) {
    delay(1500)
    // Fall back only if no newer attempt has started and this one is still connecting without
    // having connected.
    if (generation == bluetooth.epoch && bluetooth.connecting && !bluetooth.connected) {
        bluetooth.timing("cached_link_fallback")
        bluetooth.scan(timeoutMillis, true)
    }
}
