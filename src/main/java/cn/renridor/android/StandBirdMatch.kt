/*
 * Carries a matched bird's index, id, name, reference and score.
 */
package cn.renridor.android

internal data class StandBirdMatch(val index: Int, val id: Int, val name: String, val reference: Double, val score: Double)
