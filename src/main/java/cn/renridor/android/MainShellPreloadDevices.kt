/*
 * Asks the API client to preload the user's device list.
 */
package cn.renridor.android

internal suspend fun preloadShellDevices(apiClient: RenriDorApiClient, user: AppUser) {
    apiClient.preloadDeviceList(user)
}
