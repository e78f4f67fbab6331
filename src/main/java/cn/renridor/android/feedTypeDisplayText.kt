package cn.renridor.android

/** 选中的食物类型名称（带单位）；没有选中或已不在列表中时为“未选择”。 */
internal fun feedTypeDisplayText(feedTypes: List<FeedTypeItem>, selectedId: Int?): String =
    feedTypes.firstOrNull { it.id == selectedId }?.let { item -> item.unit?.let { "${item.name}（$it）" } ?: item.name } ?: "未选择"
