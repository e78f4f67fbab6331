package cn.renridor.android

/** 一个可选的携带（split）基因：[id] 是羽色配置里的位点，[name] 是它的名称。 */
data class PlumageSplitOption(val id: String, val name: String)
