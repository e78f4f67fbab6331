/*
 * Briefly toasts the item's description, or its title when the description is blank.
 */
package cn.renridor.android

import android.content.Context
import android.widget.Toast

internal fun homeShowItemToast(context: Context, item: HomeLocalNotificationItem) {
    Toast.makeText(context, item.description.ifBlank { item.title }, Toast.LENGTH_SHORT).show()
}
