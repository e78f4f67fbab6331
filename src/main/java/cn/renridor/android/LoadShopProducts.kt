/*
 * Fetches the shop products, forwarding the headers unchanged to the client.
 */
package cn.renridor.android

internal suspend fun loadShopProducts(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): ShopProductsResult = client.fetchShopProducts(headers)
