package cn.renridor.android

// Maps a list index to the content type of the filter at that index.
private fun quickRecordDateFilterContentType(
    contentType: (QuickRecordDateFilter) -> Any?,
    items: List<QuickRecordDateFilter>,
): (Int) -> Any? = { index ->
    contentType(items[index])
}
