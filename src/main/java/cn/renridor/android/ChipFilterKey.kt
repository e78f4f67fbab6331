package cn.renridor.android

// Maps a list index to the key of the item at that index.
private fun chipFilterKey(
    key: (String) -> Any,
    items: List<String>,
): (Int) -> Any = { index ->
    key(items[index])
}
