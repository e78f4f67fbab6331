/*
 * Runs a manual update check with the application context, never the caller's.
 */
package cn.renridor.android

import android.content.Context

suspend fun checkAppUpdates(context: Context) {
    AndroidAppUpdates.check(context.applicationContext, manual = true)
}
