/*
 * Groups an API client with a user id and an optional mode and team.
 */
package cn.renridor.android

internal data class PageOwner(
  val api: RenriDorApiClient,
  val user: Int,
  val mode: String?,
  val team: Int?,
)
