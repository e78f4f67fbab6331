/*
 * Carries pairing result payloads as combined, male and female lists, with an optional notice and
 * scope.
 */
package cn.renridor.android

data class PairingCalculationPayload(
  val results: List<PairingResultPayload>,
  val male: List<PairingResultPayload>,
  val female: List<PairingResultPayload>,
  val notice: String? = null,
  val scope: String? = null,
)
