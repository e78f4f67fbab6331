/*
 * Clears the incubation log editor fields.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Leaves log editing and empties the log draft. */
internal fun resetLogDraft(
    editingLogId: MutableState<Int?>,
    logTemperature: MutableState<String>,
    logHumidity: MutableState<String>,
    logNotes: MutableState<String>,
    logCandling: MutableState<Boolean>,
) {
    editingLogId.value = null
    logTemperature.value = ""
    logHumidity.value = ""
    logNotes.value = ""
    // The candling flag goes back to unchecked.
    logCandling.value = false
}
