/*
 * Averages reference prices over the young, weighted by probability.
 */
package cn.renridor.android

/** 一窝后代的预估均价：有参考价的结果按概率加权平均；都没有参考价时为 0。 */
internal fun pairingExpectedPrice(results: List<PairingResult>, prices: List<MarketPriceItem>): Double {
    val priced = results.mapNotNull { result -> pairingReferencePrice(prices, result.label)?.let { result.probability to it } }
    val weight = priced.sumOf { it.first }
    // For example, young of probability 0.5 at 1000 and 0.25 at 2000 give 1000 / 0.75 ≈ 1333;
    // unpriced young count in neither sum.
    return if (weight > 0) priced.sumOf { it.first * it.second } / weight else 0.0
}
