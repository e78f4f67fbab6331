/*
 * Removes the device held in the deleting state both on the server and from the two local lists,
 * then clears that state.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Unbinds the terminal on the server, clears its data, then drops it from the local lists.
internal suspend fun deleteSmartDevice(client: RenriDorApiClient, user: AppUser, context: Context, deleting: MutableState<JSONObject?>, devices: MutableState<List<JSONObject>>, resetReceipts: MutableState<List<JSONObject>>) {
    // The caller must set deleting first, or this throws; the device's "id" field must exist,
    // because getInt throws when it is missing.
    val device = deleting.value!!
    // If this request throws, no later step runs, so the device stays listed and deleting keeps
    // its value.
    val response = client.deviceRequest("terminals/${device.getInt("id")}", user.id, "DELETE", JSONObject().put("unbind", true).put("clearData", true))
    AndroidDeviceBluetooth.invalidateControl(context, client, user.id, device.getInt("id"))
    DeviceProtocol.deletionReceipt(response, device)
    devices.value = devices.value.filter { it.optInt("id") != device.optInt("id") }
    resetReceipts.value = resetReceipts.value.filter { it.optInt("id") != device.optInt("id") }
    // This runs only after both lists have been filtered by id.
    deleting.value = null
}
