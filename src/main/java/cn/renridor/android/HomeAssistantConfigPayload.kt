/*
 * Carries a required base URL plus an optional token and two nullable flags.
 */
package cn.renridor.android

data class HomeAssistantConfigPayload(
    val baseUrl: String,
    val accessToken: String?,
    val hasToken: Boolean?,
    val isConfigured: Boolean?
)
