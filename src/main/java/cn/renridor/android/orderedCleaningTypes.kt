package cn.renridor.android

/** 清洁类型（值, 名称），按这个顺序记录与显示。 */
internal val recordCleaningTypes = listOf(
    "cage" to "笼舍清洁", "food_bowl" to "食盆清洗", "water_bowl" to "水具清洗", "perch" to "站杆清洁",
    "toys" to "玩具清洁", "bath" to "洗澡", "disinfection" to "全面消毒",
)

/** 所选清洁类型按 recordCleaningTypes 的顺序排列；未知的值按字母排在最后。 */
internal fun orderedCleaningTypes(selected: Set<String>): List<String> =
    recordCleaningTypes.map { it.first }.filter { it in selected } + (selected - recordCleaningTypes.map { it.first }.toSet()).sorted()
