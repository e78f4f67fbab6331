/*
 * Caches values by URL within a total byte budget measured by the caller's sizeOf, evicting the
 * least recently used entries first; get and put synchronize on the instance.
 */
package cn.renridor.android

internal class ByteBoundedImageCache<T>(
    private val maxBytes: Int,
    private val sizeOf: (T) -> Int,
) {
    private data class Entry<T>(val value: T, val bytes: Int)

    /**
     * Access order lets get move an entry to the tail, so iteration starts at the oldest.
     */
    private val entries = LinkedHashMap<String, Entry<T>>(16, 0.75f, true)
    private var bytes = 0L

    @Synchronized
    operator fun get(url: String): T? = entries[url]?.value

    @Synchronized
    fun put(url: String, value: T) {
        // Any earlier entry for the URL is dropped first, even if the new value is then rejected.
        entries.remove(url)?.let { bytes -= it.bytes.toLong() }
        val entryBytes = sizeOf(value)
        if (entryBytes <= 0 || entryBytes > maxBytes) return
        entries[url] = Entry(value, entryBytes)
        bytes += entryBytes.toLong()

        // Example: with maxBytes 100, holding 60 then adding 50 evicts the 60 entry.
        val iterator = entries.entries.iterator()
        while (bytes > maxBytes && iterator.hasNext()) {
            bytes -= iterator.next().value.bytes.toLong()
            iterator.remove()
        }
    }
}
