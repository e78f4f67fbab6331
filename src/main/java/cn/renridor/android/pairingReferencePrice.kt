package cn.renridor.android

/** 后代结果（如“绿色（携带蓝化）”）所示颜色的参考价：同色各条行情的平均；没有行情时为 null。 */
internal fun pairingReferencePrice(prices: List<MarketPriceItem>, label: String): Double? =
    prices.filter { it.colorName == label.substringBefore('（') }.map { it.referencePrice }.takeIf { it.isNotEmpty() }?.average()
