/*
 * An IOException for denied record access; a null message falls back to a fixed default text.
 */
package cn.renridor.android

import java.io.IOException

class RecordAccessDenied(message: String?) : IOException(message ?: "暂无查看权限，请检查登录状态")
