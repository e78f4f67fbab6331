/*
 * Holds an image's url and an optional thumbnail url that may be null.
 */
package cn.renridor.android

data class UploadImagePayload(
    val url: String,
    val thumbUrl: String?,
)
