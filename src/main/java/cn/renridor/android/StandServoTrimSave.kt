/*
 * Saves the positions on screen by passing positions.value and all the session state to
 * standServoTrimPersist, which does the work.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun standServoTrimSave(
    bluetooth: AndroidDeviceBluetooth,
    keys: List<String>,
    user: AppUser?,
    deviceId: Int,
    basic: Boolean,
    client: RenriDorApiClient,
    path: String,
    base: MutableState<List<Int>>,
    active: MutableState<Boolean>,
    rev: MutableIntState,
    positions: MutableState<List<Int>>,
    saved: MutableState<List<Int>>,
    status: MutableState<String>,
) {
    // The list is read once, when the call starts, so assigning a new list to positions during the
    // suspend does not change what is saved.
    standServoTrimPersist(bluetooth, keys, user, deviceId, basic, client, path, base, active, rev, positions, saved, status, positions.value)
}
