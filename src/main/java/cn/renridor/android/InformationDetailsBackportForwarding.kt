/*
 * Declares an empty internal singleton object with no members or behavior.
 */
package cn.renridor.android

internal object InformationDetailsBackportForwarding
