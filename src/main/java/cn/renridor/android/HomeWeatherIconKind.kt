/*
 * Weather icon kinds, with Unavailable covering the case where no condition is shown.
 */
package cn.renridor.android

internal enum class HomeWeatherIconKind {
    Sun, CloudSun, Cloud, Fog, Drizzle, Rain, Snow, Thunder, Unavailable
}
