/*
 * Sends a PUT with the trimmed name for the terminal held in edit, then clears edit; if the
 * request throws, edit stays set.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun renameDeviceTerminal(
    api: RenriDorApiClient,
    user: AppUser,
    edit: MutableState<JSONObject?>,
    name: MutableState<String>
) {
    val device = edit.value!!
    api.deviceRequest("terminals/${device.getInt("id")}/name", user.id, "PUT", JSONObject().put("name", name.value.trim()))
    edit.value = null
}
