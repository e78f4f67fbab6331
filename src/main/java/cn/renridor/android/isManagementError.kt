package cn.renridor.android

/** A management page's message is an error unless it reports success ("添加成功", "删除成功"). */
internal fun String.isManagementError(): Boolean = !endsWith("成功")
