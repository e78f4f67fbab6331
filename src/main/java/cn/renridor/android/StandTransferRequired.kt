/*
 * An IOException carrying a message, a hotspot string and an optional url.
 */
package cn.renridor.android

import java.io.IOException

class StandTransferRequired(
    message: String,
    val hotspot: String,
    val url: String?,
) : IOException(message)
