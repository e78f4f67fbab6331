/*
 * Wraps a list of smart-care advice items in one payload.
 */
package cn.renridor.android

data class SmartCareAdvicePayload(val items: List<SmartCareAdviceItem>)
