/*
 * Holds a private lambda that ignores its argument and returns null.
 */
package cn.renridor.android

private val DateFilterNullKey: (Any?) -> Nothing? = { null }
