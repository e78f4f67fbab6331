/*
 * Lists the four record draft kinds, each carrying its display title.
 */
package cn.renridor.android

internal enum class RecordDraftType(val title: String) {
  Feeding("喂食"),
  Health("健康"),
  Cleaning("清洁"),
  Breeding("繁殖")
}
