/*
 * Maps each settings or menu kind to a stock Material filled icon. The when has no else branch, so
 * a new kind needs a branch here. Several kinds share one icon, so those rows look alike.
 */
package cn.renridor.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon drawn for a settings or menu kind. */
internal fun profileSettingsIcon(kind: ProfileSettingsIconKind): ImageVector = when (kind) {
    ProfileSettingsIconKind.Person -> Icons.Filled.Person
    // PersonX is drawn with the Warning icon.
    ProfileSettingsIconKind.PersonX -> Icons.Filled.Warning
    // Gear and Function share the Settings icon.
    ProfileSettingsIconKind.Gear, ProfileSettingsIconKind.Function -> Icons.Filled.Settings
    ProfileSettingsIconKind.Chart -> Icons.Filled.DateRange
    ProfileSettingsIconKind.Lock -> Icons.Filled.Lock
    // Link and Share share the Share icon.
    ProfileSettingsIconKind.Link, ProfileSettingsIconKind.Share -> Icons.Filled.Share
    ProfileSettingsIconKind.Phone -> Icons.Filled.Phone
    ProfileSettingsIconKind.Message -> Icons.Filled.Email
    ProfileSettingsIconKind.House -> Icons.Filled.Home
    // Bell and Megaphone share the Notifications icon.
    ProfileSettingsIconKind.Bell, ProfileSettingsIconKind.Megaphone -> Icons.Filled.Notifications
    // Dollar and Bag share the ShoppingCart icon.
    ProfileSettingsIconKind.Dollar, ProfileSettingsIconKind.Bag -> Icons.Filled.ShoppingCart
    ProfileSettingsIconKind.ForkKnife -> Icons.Filled.Build
    ProfileSettingsIconKind.Trash -> Icons.Filled.Delete
    // Heart is filled, while Bird uses the outlined FavoriteBorder.
    ProfileSettingsIconKind.Heart -> Icons.Filled.Favorite
    ProfileSettingsIconKind.Bird -> Icons.Filled.FavoriteBorder
    ProfileSettingsIconKind.Book -> Icons.Filled.List
    // DocDownload is drawn with the Refresh icon.
    ProfileSettingsIconKind.DocDownload -> Icons.Filled.Refresh
    // Star and Trophy share the Star icon.
    ProfileSettingsIconKind.Star, ProfileSettingsIconKind.Trophy -> Icons.Filled.Star
    ProfileSettingsIconKind.People -> Icons.Filled.AccountCircle
    ProfileSettingsIconKind.Incubation -> Icons.Filled.AddCircle
    ProfileSettingsIconKind.Info -> Icons.Filled.Info
}
