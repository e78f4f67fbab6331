/*
 * Describes one change as optional before and after values with an optional unit.
 */
package cn.renridor.android

data class RecordOperationChange(
  val fromValue: String?,
  val toValue: String?,
  val unit: String?,
)
