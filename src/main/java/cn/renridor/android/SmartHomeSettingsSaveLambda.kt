/*
 * Launches a save of the smart home settings, holding the saving flag on during the request and
 * copying the server's values back into the form state on success.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun smartHomeSettingsLambda(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    testing: MutableState<Boolean>,
    saving: MutableState<Boolean>,
    baseUrl: MutableState<String>,
    token: MutableState<String>,
    client: RenriDorApiClient,
    user: AppUser,
    enabled: MutableState<Boolean>,
    cameraEntityId: MutableState<String>,
) {
    scope.launch {
        saving.value = true
        client.replaceSmartHomeSettings(
            userId = user.id,
            enabled = enabled.value,
            baseUrl = baseUrl.value,
            accessToken = token.value,
            cameraEntityId = cameraEntityId.value,
        ).onSuccess {
            enabled.value = it.smartHomeEnabled
            baseUrl.value = it.smartHomeBaseUrl.orEmpty()
            // The token field is cleared after a save, not refilled from the response.
            token.value = ""
            cameraEntityId.value = it.smartHomeCameraEntityId.orEmpty()
            saving.value = false
        }.onFailure {
            // On failure only the saving flag is reset, so the edited fields keep what was
            // entered.
            saving.value = false
        }
    }
}
