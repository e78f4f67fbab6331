/*
 * Hands out rising tickets; accepts(ticket) holds only until the next advance() call.
 */
package cn.renridor.android

internal class StandAutoConnectGeneration {
    private var generation: Long = 0

    fun advance(): Long {
        generation += 1
        return generation
    }

    fun current(): Long = generation

    fun accepts(ticket: Long): Boolean = ticket == generation
}
