package cn.renridor.android

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject

// The semaphore limits how many device runtimes are loaded at the same time.
internal suspend fun loadDeviceWithPermit(permits: Semaphore, device: JSONObject, client: RenriDorApiClient, user: AppUser) =
    permits.withPermit { loadDeviceRuntime(device) { id -> requestStand(client, user, id) } }
