/*
 * Binds one egg and the screen's shared state into a no-argument callback. Invoking it calls
 * incubationScreenUpdateStatus for that egg with the fixed status string "hatched" and passes
 * along the submitting, loading and message flags.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class IncubationScreenHatchEggAction(
    private val egg: IncubationEgg,
    private val scope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val client: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val owner: PageOwner,
    private val eggs: MutableState<List<IncubationEgg>>
) : Function0<kotlin.Unit> {
    override fun invoke() {
        incubationScreenUpdateStatus(scope, isSubmitting, client, headers, message, isLoading, owner, eggs, egg, "hatched")
    }
}
