package cn.renridor.android

// Height of the discovery prompt sheet, capped at a fraction of the screen height.
internal const val standDiscoverySheetMaxHeightFraction: Float = 0.9f

internal fun standDiscoverySheetHeight(
    screenHeightDp: Int,
    fontScale: Float,
    expanded: Boolean,
    contentHeightDp: Float? = null,
): Float {
    // The floor of 1 keeps the cap positive for a zero or negative screen height; 800 dp gives 720
    // dp.
    val maxUsableHeightDp = screenHeightDp.coerceAtLeast(1) * standDiscoverySheetMaxHeightFraction
    // Scales below 1 never shrink the default; 1.3 gives 455 dp.
    val effectiveFontScale = fontScale.coerceAtLeast(1f)
    return if (expanded) {
        maxUsableHeightDp
    } else {
        (contentHeightDp ?: (effectiveFontScale * 350f)).coerceAtMost(maxUsableHeightDp)
    }
}
