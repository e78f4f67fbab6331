/*
 * Reference price for one species, colour and gender, with optional currency and source.
 */
package cn.renridor.android

data class MarketPriceItem(
    val id: Int,
    val species: String,
    val colorName: String,
    val gender: String?,
    val currency: String?,
    val referencePrice: Double,
    val updatedAt: String?,
    val source: String?
)
