package cn.renridor.android

// Feeding goes over Bluetooth only while no cloud delivery is pending and there is local work,
// a query-only session or a ready local session.
internal fun standFeedingUsesBluetooth(
    cloudPending: Boolean,
    localPending: Boolean,
    queryOnly: Boolean,
    localReady: Boolean,
): Boolean = !cloudPending && (localPending || queryOnly || localReady)
