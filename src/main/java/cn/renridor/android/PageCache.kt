/*
 * Caches values per key with the elapsed-realtime time they were saved, hiding old entries on read
 * and capping how many are kept.
 */
package cn.renridor.android

import android.os.SystemClock

private class PageCache<K, V> {
  private val entries = mutableMapOf<K, Pair<Long, V>>()

  /**
   * Stale entries are not deleted, only hidden: an age of exactly 900000 ms already returns null.
   */
  fun read(key: K): V? = entries[key]?.takeIf { SystemClock.elapsedRealtime() - it.first in 0 until (15 * 60 * 1000L) }?.second

  fun save(key: K, value: V) {
    entries[key] = SystemClock.elapsedRealtime() to value
    if (entries.size > 24) {
      // A 25th entry evicts whichever entry has the earliest save time.
      entries.minByOrNull { it.value.first }?.key?.let(entries::remove)
    }
  }

  fun remove(key: K) { entries.remove(key) }
}
