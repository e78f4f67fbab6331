/*
 * Forwards every argument to standServoTrimPersist unchanged, except the original state holder,
 * whose current list is read and passed last instead of the holder itself.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun standServoTrimPersistStep(
  ble: AndroidDeviceBluetooth,
  keys: List<String>,
  user: AppUser,
  id: Int,
  basic: Boolean,
  api: RenriDorApiClient,
  path: String,
  base: MutableState<List<Int>>,
  active: MutableState<Boolean>,
  revision: MutableIntState,
  positions: MutableState<List<Int>>,
  saved: MutableState<List<Int>>,
  message: MutableState<String>,
  original: MutableState<List<Int>>,
) =
  standServoTrimPersist(
    ble, keys, user, id, basic, api, path, base, active, revision, positions, saved, message,
    standServoTrimOriginal(original),
  )
