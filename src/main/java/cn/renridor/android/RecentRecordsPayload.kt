/*
 * Groups recent record summaries into four type lists and derives a total count, per-type counts
 * keyed by lowercase names, and one merged list with the newest first.
 */
package cn.renridor.android

data class RecentRecordsPayload(
  val feeding: List<RecentRecordSummary>,
  val health: List<RecentRecordSummary>,
  val cleaning: List<RecentRecordSummary>,
  val breeding: List<RecentRecordSummary>,
) {
  val totalCount: Int get() = feeding.size + health.size + cleaning.size + breeding.size

  fun countsByType(): Map<String, Int> = mapOf(
    "feeding" to feeding.size,
    "health" to health.size,
    "cleaning" to cleaning.size,
    "breeding" to breeding.size
  )

  /**
   * Joins the four lists, sorts them by time descending and keeps the first limit items, so a
   * limit of zero yields an empty list.
   */
  fun flattened(limit: Int = 8): List<RecentRecordSummary> {
    return (feeding + health + cleaning + breeding)
      .sortedByDescending { it.time }
      .take(limit)
  }

  companion object {
    val Empty = RecentRecordsPayload(
      feeding = emptyList(),
      health = emptyList(),
      cleaning = emptyList(),
      breeding = emptyList()
    )
  }
}
