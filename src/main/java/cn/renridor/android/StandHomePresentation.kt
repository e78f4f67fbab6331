/*
 * Title and description text for a stand home view, plus a warning flag.
 */
package cn.renridor.android

internal data class StandHomePresentation(
    val title: String,
    val description: String,
    val warning: Boolean = false,
)
