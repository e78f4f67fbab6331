/*
 * Lays out a scrolling list: a header item built from ContactSupportItem with the back callback,
 * then one section of three rows separated by dividers. The feedback and announcement rows hand
 * off to the caller's callbacks. Only the mail row acts here, by starting a mail intent.
 */
package cn.renridor.android

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Contact us: feedback in the app, mail to the address the agreements name, and the announcements. */
@Composable
internal fun ContactSupportScreen(onBack: () -> Unit, onOpenFeedback: () -> Unit, onOpenAnnouncements: () -> Unit) {
    val context = LocalContext.current
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // with lets Content be called as a member of the ContactSupportItem instance.
        item { with(ContactSupportItem(onBack)) { Content() } }
        item {
            ProfileSettingsSection("联系方式", ProfileSettingsIconKind.Phone, Modifier.padding(horizontal = 16.dp)) {
                ProfileSettingsRow(ProfileSettingsIconKind.Message, "意见反馈", "在应用内提交问题，查看回复", PkTheme.primaryGreen, onOpenFeedback)
                ProfileSettingsDivider()
                // Tapping this row opens a mail app addressed to the same address its subtitle
                // shows.
                ProfileSettingsRow(ProfileSettingsIconKind.Link, "邮件联系", "privacy@mail.example", PkTheme.infoBlue) {
                    // startActivity throws when no app handles the mailto intent; runCatching
                    // swallows that, so the tap simply does nothing.
                    runCatching { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:privacy@mail.example"))) }
                }
                ProfileSettingsDivider()
                ProfileSettingsRow(ProfileSettingsIconKind.Megaphone, "系统公告", "服务调整与版本更新", PkTheme.purple, onOpenAnnouncements)
            }
        }
    }
}
