/*
 * Reports a wiki article read, with request headers built from the user.
 */
package cn.renridor.android

suspend fun homeWidgetRecordRead(
    client: RenriDorApiClient,
    article: WikiArticleSummary,
    user: AppUser,
) {
    client.recordWikiArticleRead(article, CompatibilityHeaders.from(user))
}
