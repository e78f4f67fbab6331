/*
 * Holds one release's version code, name, APK download URL and notes.
 */
package cn.renridor.android

data class AndroidRelease(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val notes: List<String>
)
