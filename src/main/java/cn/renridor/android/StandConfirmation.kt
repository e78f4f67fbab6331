/*
 * Immutable data for a confirmation prompt: texts, label/value summary rows, styling flags and the
 * action.
 */
package cn.renridor.android

internal class StandConfirmation(
    val title: String,
    val button: String,
    val message: String,
    val summary: List<Pair<String, String>> = emptyList(),
    val destructive: Boolean = false,
    val useSheet: Boolean = true,
    val perform: () -> Unit,
)
