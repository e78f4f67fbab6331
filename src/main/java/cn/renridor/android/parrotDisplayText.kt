package cn.renridor.android

/** 选中鹦鹉的名字；没有选中或已不在列表中时为“未选择”。 */
internal fun List<ParrotSummary>.parrotDisplayText(selectedId: Int?): String =
    firstOrNull { it.id == selectedId }?.name ?: "未选择"
