/*
 * Holds the state of the add-egg form and, when invoked as a lazy-list item, draws it as a padded
 * glass card whose body comes from IncubationEggFormContent. Every draft field, the shared egg
 * list and the submitting, loading, visibility and message flags are passed through by reference,
 * so anything the form content writes lands in the screen's own state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class IncubationAddEggFormItem(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val eggs: MutableState<List<IncubationEgg>>,
    private val headers: CompatibilityHeaders,
    private val owner: PageOwner,
    private val draftLabel: MutableState<String>,
    private val draftLaidDate: MutableState<String>,
    private val draftStartDateTime: MutableState<String>,
    private val speciesOptions: MutableState<List<ParrotSpeciesOption>>,
    private val draftSpeciesId: MutableState<Int?>,
    private val draftNotes: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val showAddEggForm: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    /**
     * The itemScope parameter is not read; all the data the card needs comes from the constructor.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            content = { IncubationEggFormContent(
                scope,
                client,
                eggs,
                headers,
                owner,
                draftLabel,
                draftLaidDate,
                draftStartDateTime,
                speciesOptions,
                draftSpeciesId,
                draftNotes,
                isSubmitting,
                showAddEggForm,
                message,
                isLoading
            )() }
        )
    }
}
