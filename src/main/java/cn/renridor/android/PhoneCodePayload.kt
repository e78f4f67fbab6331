/*
 * Holds three nullable values, none defaulted: the integers expiresIn and resendAfter and the
 * string debugCode.
 */
package cn.renridor.android

data class PhoneCodePayload(
    val expiresIn: Int?,
    val resendAfter: Int?,
    val debugCode: String?,
)
