package cn.renridor.android

/** The last egg list loaded for each account and mode, shown at once when the page opens again. */
internal val incubationEggCache = mutableMapOf<PageOwner, List<IncubationEgg>>()
