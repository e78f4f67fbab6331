/*
 * Bundles a list of supply products with a separate configured-product flag.
 */
package cn.renridor.android

data class ShopProductsResult(
    val hasConfiguredProduct: Boolean,
    val products: List<SupplyProduct>
)
