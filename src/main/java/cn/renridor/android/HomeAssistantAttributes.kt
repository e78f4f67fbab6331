/*
 * Bundles three nullable text fields; current temperature is kept as a string, not a number.
 */
package cn.renridor.android

data class HomeAssistantAttributes(
    val friendlyName: String?,
    val unitOfMeasurement: String?,
    val currentTemperature: String?
)
