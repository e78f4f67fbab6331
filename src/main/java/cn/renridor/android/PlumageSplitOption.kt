package cn.renridor.android

/** A plumage locus a parrot may carry split: its id in the species' plumage_json and its label. */
data class PlumageSplitOption(val id: String, val name: String)
