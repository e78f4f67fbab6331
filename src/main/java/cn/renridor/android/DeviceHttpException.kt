/*
 * An IOException that also carries a numeric status code.
 */
package cn.renridor.android

import java.io.IOException

class DeviceHttpException(
    val status: Int,
    message: String,
) : IOException(message)
