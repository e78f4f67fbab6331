package cn.renridor.android

/**
 * Without an explicit or remembered target, the only distinct bound target is chosen; none or
 * several gives null.
 */
internal fun selectStandAutoConnectTarget(
    bound: List<StandAutoConnectTarget>,
    remembered: StandAutoConnectTarget?,
    explicit: StandAutoConnectTarget? = null
): StandAutoConnectTarget? = when {
    // An explicit or remembered target is used only if still bound; no fallback to the next choice.
    explicit != null -> explicit.takeIf { it in bound }
    remembered != null -> remembered.takeIf { it in bound }
    else -> bound.distinct().singleOrNull()
}

internal fun standBluetoothIdentityMatches(expected: String, received: String): Boolean =
    expected.matches(Regex("stand-s3-[0-9a-f]{2,12}")) && expected == received

/**
 * Example: hardware stand-s3-0123456789ab expects name PKStand-456789ab, compared ignoring case.
 */
internal fun standBluetoothAdvertisementMatches(name: String, hardware: String): Boolean =
    hardware.matches(Regex("stand-s3-[0-9a-f]{2,12}")) &&
        name.equals("PKStand-${hardware.takeLast(8)}", true)
