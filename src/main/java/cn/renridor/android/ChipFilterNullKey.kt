/*
 * Holds a private lambda that ignores its argument and returns null.
 */
package cn.renridor.android

private val ChipFilterNullKey: (Any?) -> Nothing? = { null }
