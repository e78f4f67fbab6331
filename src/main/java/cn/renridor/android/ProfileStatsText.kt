/*
 * Holds three profile stat texts; Loading fills each one with dashes.
 */
package cn.renridor.android

internal data class ProfileStatsText(
    val parrots: String,
    val feeding: String,
    val health: String
) {
    companion object {
        val Loading = ProfileStatsText("--", "--", "--")
    }
}
