/*
 * Requests one terminal's stand endpoint for the given user id.
 */
package cn.renridor.android

internal suspend fun requestStand(client: RenriDorApiClient, user: AppUser, id: Int) =
    client.deviceRequest("terminals/$id/stand", user.id)
