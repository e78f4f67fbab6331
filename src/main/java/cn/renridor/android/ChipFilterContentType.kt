package cn.renridor.android

// Maps a list index to the content type of the item at that index.
private fun chipFilterContentType(
    contentType: (String) -> Any?,
    items: List<String>,
): (Int) -> Any? = { index ->
    contentType(items[index])
}
