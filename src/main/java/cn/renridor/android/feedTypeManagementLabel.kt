package cn.renridor.android

/** 食物类型的分类名称：[options] 中的名称，不在其中时为原值，没有分类时为“未分类”。 */
internal fun feedTypeManagementLabel(type: String?, options: List<Pair<String, String>>): String =
    options.firstOrNull { it.first == type }?.second ?: type?.takeIf { it.isNotBlank() } ?: "未分类"
