/*
 * Makes the same persist call as standServoTrimSave, with positions.value as the positions to
 * store, for a second save.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun standServoTrimSaveAgain(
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
    // positions.value is read when the call starts, so a list assigned later is not part of this
    // save.
    standServoTrimPersist(bluetooth, keys, user, deviceId, basic, client, path, base, active, rev, positions, saved, status, positions.value)
}
