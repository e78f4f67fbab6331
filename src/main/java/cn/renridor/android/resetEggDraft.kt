/*
 * Puts every egg editor field back to its empty value.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Closes the egg editor and empties its drafts. */
internal fun resetEggDraft(
    editingEggId: MutableState<Int?>,
    editEggLabel: MutableState<String>,
    editEggLaidDate: MutableState<String>,
    editEggStartDateTime: MutableState<String>,
    editEggSpeciesId: MutableState<Int?>,
    editEggStatus: MutableState<String>,
    editEggHatchDate: MutableState<String>,
    editEggNotes: MutableState<String>,
) {
    // A null editing id means no egg is being edited.
    editingEggId.value = null
    editEggLabel.value = ""
    editEggLaidDate.value = ""
    editEggStartDateTime.value = ""
    // The species goes to null rather than to any default species.
    editEggSpeciesId.value = null
    editEggStatus.value = ""
    editEggHatchDate.value = ""
    editEggNotes.value = ""
}
