/*
 * An IllegalStateException with only a message; keepUnconfirmedFeed never keeps a feed that failed
 * with it.
 */
package cn.renridor.android

internal class LocalStandNotSent(message: String) : IllegalStateException(message)
