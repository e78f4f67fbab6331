/*
 * Describes one logged operation: its action, optional operator names and time, and string-keyed
 * changes, which are empty by default.
 */
package cn.renridor.android

data class RecordOperationItem(
  val id: Int,
  val action: String,
  val operatorName: String?,
  val operatorNickname: String?,
  val operatorUsername: String?,
  val createdAt: String?,
  val changes: Map<String, RecordOperationChange> = emptyMap(),
)
