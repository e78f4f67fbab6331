/*
 * Pairs a category string with one suggestion text string.
 */
package cn.renridor.android

data class SmartCareSuggestion(val category: String, val suggestion: String)
