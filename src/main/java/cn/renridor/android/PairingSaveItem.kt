/*
 * Renders the save button for a pairing calculation. The caller owns the species choice, parent
 * colours, split sets, results, message, record list and selected tab, and passes them in as
 * shared state. This item reads only isSaving and results. A click hands every value to
 * savePairing together with the coroutine scope, API client, config and user.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value goes to savePairing as it is; selectedSpecies may be null.
 */
internal class PairingSaveItem(
    private val selectedSpecies: ParrotSpeciesOption?,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val config: PairingPlumageConfig,
    private val currentUser: AppUser,
    private val isSaving: MutableState<Boolean>,
    private val results: MutableState<List<PairingResult>>,
    private val message: MutableState<String?>,
    private val motherColor: MutableState<String>,
    private val fatherColor: MutableState<String>,
    private val motherSplits: MutableState<Set<String>>,
    private val fatherSplits: MutableState<Set<String>>,
    private val isRecordsLoading: MutableState<Boolean>,
    private val records: MutableState<List<PairingRecordItem>>,
    private val selectedTab: MutableState<String>
) {

    @Composable
    fun LazyItemScope.Content() {
        // The button is disabled whenever isSaving is true or results is empty. While isSaving is
        // true, it also shows the in-progress label and the loading indicator.
        Box(modifier = Modifier.padding(horizontal = 20.dp), contentAlignment = Alignment.TopStart) { PairingGradientButton(if (isSaving.value) "保存中..." else "保存配对", enabled = !isSaving.value && results.value.isNotEmpty(), loading = isSaving.value, onClick = { savePairing(selectedSpecies, scope, results, isSaving, message, apiClient, config, currentUser, motherColor, fatherColor, motherSplits, fatherSplits, isRecordsLoading, records, selectedTab) }) }
    }

}
