/*
 * Loads a stored log into the draft fields and keeps its id in editingLogId.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Puts [log] into the log draft, on its own date, for editing. */
internal fun startEditLog(
    editingLogId: MutableState<Int?>,
    selectedDate: MutableState<String>,
    logTemperature: MutableState<String>,
    logHumidity: MutableState<String>,
    logNotes: MutableState<String>,
    logCandling: MutableState<Boolean>,
    log: IncubationLogItem,
) {
    editingLogId.value = log.id
    // A null date leaves the selected day as it is; otherwise only its first 10 characters are
    // kept.
    log.logDate?.let { selectedDate.value = it.take(10) }
    // Missing readings show as empty text.
    logTemperature.value = log.temperatureC?.toString().orEmpty()
    logHumidity.value = log.humidityPct?.toString().orEmpty()
    logNotes.value = log.notes.orEmpty()
    logCandling.value = log.hasCandling
}
