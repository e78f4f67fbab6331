package cn.renridor.android

import android.content.Context

/** The installed version name, e.g. "1.0.89". */
internal fun androidProfileVersionText(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
