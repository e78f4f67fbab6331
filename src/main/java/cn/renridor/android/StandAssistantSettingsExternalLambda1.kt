/*
 * Wraps the switch callback as a (Boolean) -> Unit object that carries the settings states, scope,
 * API client, path, key and user.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class StandAssistantSettingsExternalLambda1(
    private val path: String,
    private val bindingBusy: MutableState<Boolean>,
    private val value: MutableState<JSONObject>,
    private val config: MutableState<JSONObject>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
    private val api: RenriDorApiClient,
    private val key: String,
    private val user: AppUser,
) : (Boolean) -> Unit {
    /**
     * Each call forwards the checked value, with every captured field, to
     * standAssistantSettingsSwitchChanged.
     */
    override fun invoke(checked: Boolean) = standAssistantSettingsSwitchChanged(path, bindingBusy, value, config, busy, scope, error, api, key, user, checked)
}
