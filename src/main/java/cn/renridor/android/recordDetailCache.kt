package cn.renridor.android

/** 打开过的记录详情，按账户、类型和 id 保存；再次打开时先显示，删除后移除。 */
internal val recordDetailCache = mutableMapOf<Triple<PageOwner, String, Int>, RecordDetailPayload>()
