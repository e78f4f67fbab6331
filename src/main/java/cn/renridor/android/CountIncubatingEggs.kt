/*
 * Counts the incubation eggs the client returns whose isIncubating flag is true.
 */
package cn.renridor.android

internal suspend fun countIncubatingEggs(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): Int = client.fetchIncubationEggs(headers).count { it.isIncubating }
