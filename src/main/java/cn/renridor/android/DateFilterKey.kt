package cn.renridor.android

// Maps a list index to the key of the filter at that index.
private fun quickRecordDateFilterKey(
    key: (QuickRecordDateFilter) -> Any,
    items: List<QuickRecordDateFilter>,
): (Int) -> Any = { index ->
    key(items[index])
}
