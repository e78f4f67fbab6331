/*
 * Wraps the deletion of one record as a no-argument function, so it can be passed wherever a () ->
 * Unit handler is expected.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PairingRecordDeleteAction(
    private val record: PairingRecordItem,
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val isRecordsLoading: MutableState<Boolean>,
    private val records: MutableState<List<PairingRecordItem>>,
    private val message: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Sends only the record's id, fixed when this object was built, together with the shared
        // states.
        `PairingCalculatorScreen$deleteRecord`(scope, client, user, isRecordsLoading, records, message, record.id)
    }
}
