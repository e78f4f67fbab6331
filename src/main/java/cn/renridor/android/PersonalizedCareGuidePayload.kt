/*
 * Wraps a single nullable general CareGuidePayload, which has no default, so callers must pass it.
 */
package cn.renridor.android

data class PersonalizedCareGuidePayload(
    val general: CareGuidePayload?,
)
