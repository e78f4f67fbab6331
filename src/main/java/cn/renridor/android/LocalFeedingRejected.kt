/*
 * An IllegalStateException subclass, visible within the module, that carries only a message.
 */
package cn.renridor.android

internal class LocalFeedingRejected(message: String) : IllegalStateException(message)
