/*
 * Drives the Profile tab: a user card with avatar, editable nickname and three counts, a
 * personal/team mode switch, and a menu that pushes pages onto a local stack. While the stack is
 * non-empty, only the top page is composed and back pops one page. The counts and team come from
 * the cache first and are refreshed by an effect. Mode and nickname changes go through save, which
 * allows one request at a time and shows failures as a message.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The Profile tab: the user card with the counts, the personal/team switch and the function menu.
 * The pages it opens stack over it and back closes the top one. A switched mode or nickname is
 * saved by the server first, then handed to onUserUpdated; a new mode reloads the shell's data.
 */
@Composable
internal fun ProfileScreen(
    apiClient: RenriDorApiClient,
    user: AppUser,
    cache: MainTabSessionCache,
    shellRefreshNonce: MutableState<Int>,
    onUserUpdated: (AppUser) -> Unit,
    onAddParrot: () -> Unit,
    onOpenCareGuide: () -> Unit,
    onLogout: () -> Unit,
    onOpenHealthRecord: () -> Unit,
) {
    // The back stack of opened pages, with the last entry shown. It is held with plain remember,
    // so it is lost when the activity is recreated.
    val pages = remember { mutableStateListOf<ProfilePage>() }
    val scope = rememberCoroutineScope()
    // Seeded from the cache so the card shows the last known counts and team at once; the load
    // effect below copies newer cache values in.
    val stats = remember { mutableStateOf(cache.profileStats) }
    val team = remember { mutableStateOf(cache.currentTeam) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Null hides the nickname editor. A non-null value is the text being edited, starting from the
    // current display name.
    val nickname = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(user.id) {
        // Fetches the profile once per user id. onUserUpdated is called only when the result is
        // not equal to the current user, and a failed fetch is ignored.
        runCatching { fetchProfileAction(apiClient, user) }.onSuccess { if (it != user) onUserUpdated(it) }
    }
    // Also keyed on userMode and shellRefreshNonce, so a mode switch or a shell refresh reloads
    // the profile data.
    LaunchedEffect(user.id, user.userMode, shellRefreshNonce.value) {
        runCatching { loadShellProfile(cache, apiClient, user, shellRefreshNonce) }
        // Read back from the cache even when the load fails, so the card then keeps whatever the
        // cache already held.
        stats.value = cache.profileStats
        team.value = cache.currentTeam
    }
    // Runs one server change at a time, and a call made while busy is dropped. The message is
    // cleared at the start. On success, done receives the returned user; on failure, the error
    // text (or 保存失败) is shown. busy is reset after either outcome.
    fun save(change: suspend () -> AppUser, done: (AppUser) -> Unit) {
        if (busy.value) return
        busy.value = true
        message.value = null
        scope.launch {
            runCatching { change() }
                .onSuccess(done)
                .onFailure { message.value = it.message ?: "保存失败" }
            busy.value = false
        }
    }
    // removeLastOrNull makes back a no-op on an empty stack. BackHandler is enabled only when
    // there is a page to pop, so otherwise the back press goes to other handlers.
    val back: () -> Unit = { pages.removeLastOrNull() }
    BackHandler(enabled = pages.isNotEmpty(), onBack = back)
    val open: (ProfilePage) -> Unit = { pages.add(it) }
    // Each branch returns from the composable, so only the top page is drawn and the profile list
    // below is skipped; null means the stack is empty.
    when (pages.lastOrNull()) {
        ProfilePage.Settings -> return ProfileSettingsScreen(shellRefreshNonce, back, open, onLogout)
        ProfilePage.Account -> return AccountManagementScreen(apiClient, user, onUserUpdated, back, onLogout)
        ProfilePage.Notifications -> return NotificationSettingsScreen(apiClient, user, back)
        ProfilePage.Categories -> return TransactionCategoryManagementScreen(apiClient, user, back)
        // Feedback can push the Team page over itself, just as Contact can push Feedback or
        // Announcements, so the stack can grow past one page.
        ProfilePage.Feedback -> return FeedbackScreen(apiClient, user, back, onOpenHealthRecord, onAddParrot, onOpenCareGuide) { open(ProfilePage.Team) }
        ProfilePage.Announcements -> return AnnouncementsCenterScreen(apiClient, user, back)
        ProfilePage.About -> return AboutScreen(back)
        ProfilePage.Contact -> return ContactSupportScreen(back, { open(ProfilePage.Feedback) }, { open(ProfilePage.Announcements) })
        ProfilePage.Membership -> return MembershipCenterScreen(apiClient, user, onUserUpdated, back)
        // Besides passing on the updated user, a team change bumps the shell reload counter so the
        // shell's data loads again.
        ProfilePage.Team -> return TeamCollaborationScreen(apiClient, user, { onUserUpdated(it); shellRefreshNonce.value += 1 }, back)
        // Home shows the entities saved here, so it loads again once the page closes.
        ProfilePage.SmartHome -> return SmartHomeSettingsScreen(apiClient, user) { back(); shellRefreshNonce.value += 1 }
        ProfilePage.FeedTypes -> return FeedTypeManagementScreen(apiClient, user, back)
        null -> Unit
    }
    val menu = listOf(
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Trophy, "会员中心", "查看会员权益与套餐", PkTheme.warningOrange) { open(ProfilePage.Membership) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.People, "团队协作", "创建或加入团队，共享鹦鹉数据", PkTheme.infoBlue) { open(ProfilePage.Team) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Megaphone, "公告中心", "查看系统公告与版本动态", PkTheme.purple) { open(ProfilePage.Announcements) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Message, "帮助反馈", "常见问题与意见反馈", PkTheme.primaryGreen) { open(ProfilePage.Feedback) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Phone, "联系我们", "遇到问题时找到我们", PkTheme.warningOrange) { open(ProfilePage.Contact) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Info, "关于我们", "版本与备案信息", PkTheme.infoBlue) { open(ProfilePage.About) },
        ProfileFunctionMenuItem(ProfileSettingsIconKind.Gear, "设置", "个人偏好与系统设置", PkTheme.secondaryText) { open(ProfilePage.Settings) },
    )
    // Any userMode other than "team" is treated as personal.
    val mode = if (user.userMode == "team") "team" else "personal"
    LazyColumn(
        Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(PkTheme.primaryGradient).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(64.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.25f)), contentAlignment = Alignment.Center) {
                        // When profileAvatarUrl gives null, the white user icon is shown instead
                        // of a remote image.
                        val avatar = profileAvatarUrl(user.avatarUrl)
                        if (avatar != null) RemoteUrlImage(avatar, Modifier.fillMaxSize(), ContentScale.Crop)
                        else Image(painterResource(R.drawable.user_line_white), contentDescription = null, modifier = Modifier.size(36.dp))
                    }
                    // Tapping the name area opens the nickname editor, seeded with the current
                    // display name.
                    Column(Modifier.weight(1f).padding(horizontal = 14.dp).appClickable { nickname.value = user.displayName }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(user.displayName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Image(painterResource(R.drawable.profile_edit_white), contentDescription = "修改昵称", modifier = Modifier.padding(start = 6.dp).size(16.dp))
                        }
                        // In team mode the cached team's name is shown, or 未加入团队 (no team joined)
                        // when there is none.
                        Text(
                            if (mode == "team") "团队模式 · ${team.value?.name ?: "未加入团队"}" else "个人模式",
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 13.sp,
                        )
                    }
                }
                Row(Modifier.fillMaxWidth()) {
                    // Counts are shown as given, in this order: parrots, feeding records, health
                    // records.
                    listOf(stats.value.parrots to "鹦鹉", stats.value.feeding to "喂食记录", stats.value.health to "健康记录").forEach { (value, label) ->
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(value, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(label, color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                        }
                    }
                }
            }
        }
        item {
            // Tapping the current segment does nothing. A new mode goes through save, and only
            // after the server returns a user is it passed on and the shell counter bumped, which
            // also reruns the profile load effect.
            SettingsSegmentedControl(listOf("personal" to "个人模式", "team" to "团队模式"), mode) { next ->
                if (next != mode) save({ switchProfileMode(apiClient, user, next) }) {
                    onUserUpdated(it)
                    shellRefreshNonce.value += 1
                }
            }
        }
        // The editor is an inline list item, not a dialog window, and stays as long as nickname is
        // non-null.
        nickname.value?.let { value ->
            item {
                GlassCard {
                    ManagementTextDialogContent(
                        title = "修改昵称",
                        placeholder = "请输入昵称",
                        value = value,
                        onChange = { nickname.value = it },
                        isSubmitting = busy.value,
                        onDismiss = { nickname.value = null },
                        onConfirm = {
                            save({
                                // The nickname is trimmed, and the current avatar URL and mode are
                                // sent along with it.
                                apiClient.updateProfile(value.trim(), user.avatarUrl, mode, CompatibilityHeaders.from(user))
                            }) {
                                onUserUpdated(it)
                                // The editor closes only on success; on failure it stays open with
                                // the error shown below it.
                                nickname.value = null
                            }
                        },
                    )
                }
            }
        }
        // The save error stays visible until the next save starts.
        message.value?.let { text ->
            item { Text(text, Modifier.padding(horizontal = 4.dp), color = PkTheme.sick, fontSize = 13.sp) }
        }
        item {
            ProfileSettingsSection("常用功能", ProfileSettingsIconKind.Function) {
                // Dividers go only between menu rows, never above the first one.
                menu.forEachIndexed { index, row ->
                    if (index > 0) ProfileSettingsDivider()
                    ProfileSettingsRow(row.iconKind, row.title, row.subtitle, row.tint, row.onClick)
                }
            }
        }
    }
}
