/*
 * Wraps the start-edit action for one egg as a no-argument function, so a row can take it directly
 * as a click callback. Invoking it passes the eight edit-form states and the egg to
 * incubationScreenStartEditEgg.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class IncubationScreenEditEggAction(
    private val egg: IncubationEgg,
    private val editingEggId: MutableState<Int?>,
    private val editEggLabel: MutableState<String>,
    private val editEggLaidDate: MutableState<String>,
    private val editEggStartDateTime: MutableState<String>,
    private val editEggSpeciesId: MutableState<Int?>,
    private val editEggStatus: MutableState<String>,
    private val editEggHatchDate: MutableState<String>,
    private val editEggNotes: MutableState<String>
) : Function0<kotlin.Unit> {
    override fun invoke() {
        incubationScreenStartEditEgg(editingEggId, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes, egg)
    }
}
