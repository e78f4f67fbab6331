/*
 * Returns only the items of the wiki article page fetched with arguments 1 and 1.
 */
package cn.renridor.android

internal suspend fun loadWikiArticles(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): List<WikiArticleSummary> = client.fetchWikiArticles(
    1,
    1,
    headers,
).items
