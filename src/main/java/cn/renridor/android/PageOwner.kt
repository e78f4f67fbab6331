package cn.renridor.android

/**
 * Data-class equality compares all four fields.
 */
private data class PageOwner(
  val api: RenriDorApiClient,
  val user: Int,
  val mode: String?,
  val team: Int?,
)
