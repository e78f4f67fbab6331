/*
 * Represents one entity's state; every field except entityId may be null, including the nested
 * attributes.
 */
package cn.renridor.android

data class HomeAssistantState(
    val entityId: String,
    val name: String?,
    val state: String?,
    val attributes: HomeAssistantAttributes?,
    val friendlyName: String?,
    val unitOfMeasurement: String?,
    val currentTemperature: String?,
    val icon: String?,
    val error: Boolean?
) {
    /**
     * Computed on each read from entityId, so it can never differ from it.
     */
    val id: String
        get() = entityId
}
