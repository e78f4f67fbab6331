/*
 * Turns the network-settings flag on by passing true to its local stand detail setter.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.enableNetworkSettings(networkSettings: MutableState<Boolean>) {
    networkSettings.localStandDetailSetNetworkSettings(true)
}
