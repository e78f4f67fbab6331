/*
 * An IllegalStateException carrying an integer status, which keepUnconfirmedFeed checks for 400
 * and 403.
 */
package cn.renridor.android

internal class LocalStandRejected(
    val status: Int,
    message: String,
) : IllegalStateException(message)
