/*
 * Loads every device's runtime in its own coroutine, and the shared semaphore limits how many run
 * at once.
 */
package cn.renridor.android

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONObject

internal suspend fun enrichDevices(
    refreshing: List<JSONObject>,
    permits: Semaphore,
    client: RenriDorApiClient,
    user: AppUser,
): List<JSONObject> = coroutineScope {
    // awaitAll keeps input order, and one failure cancels the rest and rethrows.
    refreshing
        .map { device -> async { loadDeviceWithPermit(permits, device, client = client, user = user) } }
        .awaitAll()
}
