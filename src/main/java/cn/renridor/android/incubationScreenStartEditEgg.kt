/*
 * Copies one egg into the edit drafts so the form starts from its stored values; nothing is sent
 * here.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Opens the editor on [egg]: its id and each of its fields go into the edit drafts. */
internal fun incubationScreenStartEditEgg(
    editingEggId: MutableState<Int?>,
    editEggLabel: MutableState<String>,
    editEggLaidDate: MutableState<String>,
    editEggStartDateTime: MutableState<String>,
    editEggSpeciesId: MutableState<Int?>,
    editEggStatus: MutableState<String>,
    editEggHatchDate: MutableState<String>,
    editEggNotes: MutableState<String>,
    egg: IncubationEgg,
) {
    editingEggId.value = egg.id
    editEggLabel.value = egg.label.orEmpty()
    // Ten characters keep the yyyy-MM-dd part of an ISO value and drop any time.
    editEggLaidDate.value = egg.laidDate.orEmpty().take(10)
    // Sixteen characters keep the date and the time to the minute, in yyyy-MM-ddTHH:mm form.
    editEggStartDateTime.value = egg.incubatorStartDate.orEmpty().take(16)
    // When speciesId is null, the id of the nested species object is used instead.
    editEggSpeciesId.value = egg.speciesId ?: egg.species?.id
    editEggStatus.value = egg.status.orEmpty()
    editEggHatchDate.value = egg.hatchDate.orEmpty().take(10)
    editEggNotes.value = egg.notes.orEmpty()
}
