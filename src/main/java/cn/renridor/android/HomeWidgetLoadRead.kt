/*
 * Runs homeWidgetRecordRead for the article inside loadResult.
 */
package cn.renridor.android

suspend fun homeWidgetLoadRead(
    client: RenriDorApiClient,
    article: WikiArticleSummary,
    user: AppUser,
) {
    loadResult {
        homeWidgetRecordRead(client, article, user)
    }
}
