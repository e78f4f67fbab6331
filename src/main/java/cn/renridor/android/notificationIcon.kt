/*
 * Maps each reminder icon kind to a stock Material filled icon. The when has no else branch, so
 * every kind needs a branch here.
 */
package cn.renridor.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon drawn for a reminder row's kind. */
internal fun notificationIcon(kind: NotificationIconKind): ImageVector = when (kind) {
    NotificationIconKind.Bell -> Icons.Filled.Notifications
    // ForkKnife is drawn with the Build icon.
    NotificationIconKind.ForkKnife -> Icons.Filled.Build
    NotificationIconKind.ShieldCheck -> Icons.Filled.CheckCircle
    NotificationIconKind.Gear -> Icons.Filled.Settings
    NotificationIconKind.Heart -> Icons.Filled.Favorite
    NotificationIconKind.HeartCircle -> Icons.Filled.FavoriteBorder
    NotificationIconKind.House -> Icons.Filled.Home
    // Book and BookClosed share the List icon, so the two kinds look the same.
    NotificationIconKind.Book, NotificationIconKind.BookClosed -> Icons.Filled.List
    NotificationIconKind.ArrowDown -> Icons.Filled.ArrowDropDown
    // Scale is drawn with the Face icon.
    NotificationIconKind.Scale -> Icons.Filled.Face
    // Clock is drawn with the DateRange icon.
    NotificationIconKind.Clock -> Icons.Filled.DateRange
}
