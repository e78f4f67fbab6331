/*
 * Holds one city's weather; temperature and icon can be null, as in the Loading placeholder.
 */
package cn.renridor.android

data class CurrentWeatherPayload(
    val city: String,
    val temperature: Double?,
    val description: String,
    val icon: String?
) {
    companion object {
        val Loading = CurrentWeatherPayload(city = "天气", temperature = null, description = "获取中", icon = null)
    }
}
