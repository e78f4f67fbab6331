package cn.renridor.android

/**
 * percent is nullable; indeterminate is carried as a separate flag.
 */
data class StandOtaProgress(
    val label: String,
    val percent: Int?,
    val indeterminate: Boolean,
    val detail: String,
)
