/*
 * Composes the signed-in shell as layers in one Box: the selected tab's page, then the bottom bar
 * with its centre add button, then full-screen pages and dialogs, each drawing over those declared
 * before it. Navigation is plain boolean or nullable state. Page callbacks set a flag or value,
 * and each overlay's back or done callback clears it. shellRefreshNonce is the shared reload
 * signal: overlays that change data increment it, which restarts the shell's loading effect, and
 * its value also goes to Home, Parrots and parrot detail. State remembered with session.id as key
 * is rebuilt for a new user, while the unkeyed flags carry over.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The signed-in app: the page of the selected MainTab over the tab bar. It loads the shell's
 * parrots, profile and device list once per user and refresh, and takes the breeding record a
 * notification tap asked for.
 */
@Composable
internal fun MainShell(
    apiClient: RenriDorApiClient,
    session: AppUser,
    authenticationSession: AndroidSessionStore,
    onUserUpdated: (AppUser) -> Unit,
    onLogout: () -> Unit,
) {
    // The tab, the nonce and the overlay flags have no key, so they keep their values when
    // session.id changes.
    val selectedTab = remember { mutableStateOf(MainTab.Home) }
    // A new user gets fresh caches, so nothing loaded for the previous account is reused.
    val cache = remember(session.id) { MainTabSessionCache() }
    val shellRefreshNonce = remember { mutableStateOf(0) }
    // Zero means no notification record. A positive value is the record id taken from a hatch
    // notification.
    val hatchRecord = remember { mutableIntStateOf(0) }
    val homeCache = remember(session.id) { HomeSessionCache() }
    val showIncubation = remember { mutableStateOf(false) }
    val showExpenses = remember { mutableStateOf(false) }
    val showCareGuide = remember { mutableStateOf(false) }
    val showWikiHome = remember { mutableStateOf(false) }
    val openedParrot = remember(session.id) { mutableStateOf<ParrotSummary?>(null) }
    val showAddParrot = remember(session.id) { mutableStateOf(false) }
    val openedRecord = remember(session.id) { mutableStateOf<RecordRoute?>(null) }
    val openRecords = remember(session.id) { mutableStateOf<RecordDraftType?>(null) }
    val initialAddRecordType = remember(session.id) { mutableStateOf(RecordDraftType.Feeding) }
    val showAddRecord = remember(session.id) { mutableStateOf(false) }
    val showNoParrotPrompt = remember(session.id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val showPairingCalculator = remember(session.id) { mutableStateOf(false) }
    // This is a plain map inside remember, not snapshot state. Writing to it never triggers
    // recomposition; it only keeps detail snapshots across openings for the same user.
    val parrotDetailCache = remember(session.id) { mutableMapOf<Int, ParrotDetailSnapshot>() }
    // When the context is not a MainActivity, this is null and the notification handling below is
    // skipped.
    val activity = LocalContext.current as? MainActivity
    // The effect reruns for a new user or a bumped nonce. The three loads run one after another,
    // each in its own runCatching, so a failure in one does not stop the next.
    LaunchedEffect(session.id, shellRefreshNonce.value) {
        runCatching { loadShellParrots(cache, apiClient, session, shellRefreshNonce) }
        runCatching { loadShellProfile(cache, apiClient, session, shellRefreshNonce) }
        runCatching { preloadShellDevices(apiClient, session) }
    }
    // The effect runs once per distinct record value. It copies the id into local state before
    // calling consumeHatchNotification, so the route below no longer depends on the activity
    // field.
    activity?.hatchNotificationRecord?.let { record ->
        LaunchedEffect(record) {
            hatchRecord.intValue = record
            activity.consumeHatchNotification()
        }
    }
    // An explicitly opened record wins. Otherwise a positive hatchRecord becomes a breeding route:
    // 42 with nothing opened gives RecordRoute(42, "breeding"), and 0 gives null.
    val recordRoute = openedRecord.value ?: hatchRecord.intValue.takeIf { it > 0 }?.let { RecordRoute(it, "breeding") }
    Box(Modifier.fillMaxSize().background(PkTheme.pageTop)) {
        // The expenses, parrot, incubation, care guide, wiki, pairing and record pages cover the tab's page, which leaves
        // the semantics tree meanwhile.
        val covered = showExpenses.value || openedParrot.value != null || showAddParrot.value || showIncubation.value ||
            showCareGuide.value || showWikiHome.value || showPairingCalculator.value || recordRoute != null || showAddRecord.value
        // The 64 dp bottom padding matches the bar height. Only the selected tab's page is
        // composed, so switching tabs disposes the previous page, and anything it must keep goes
        // through the caches and state passed from here.
        Box(Modifier.fillMaxSize().padding(bottom = 64.dp).then(if (covered) Modifier.clearAndSetSemantics {} else Modifier)) {
            // Each tab's page is composed here as its screen comes into the app.
            if (selectedTab.value == MainTab.Home) {
                // Callbacks whose screen is not in the app do nothing.
                HomeScreen(
                    client = apiClient,
                    user = session,
                    cache = homeCache,
                    refreshNonce = shellRefreshNonce.value,
                    onOpenRoute = {},
                    onOpenAllParrots = { selectedTab.value = MainTab.Parrots },
                    onOpenExpenses = { showExpenses.value = true },
                    onAddParrot = { showAddParrot.value = true },
                    onOpenParrot = { openedParrot.value = it },
                    onPairingCalculator = { showPairingCalculator.value = true },
                    onOpenDevices = { selectedTab.value = MainTab.Devices },
                    onAddRecord = { initialAddRecordType.value = it; showAddRecord.value = true },
                    onOpenRecords = { openRecords.value = it; selectedTab.value = MainTab.Parrots },
                    onOpenCareGuide = { showCareGuide.value = true },
                    onOpenWikiHome = { showWikiHome.value = true },
                    onOpenIncubation = { showIncubation.value = true },
                    onOpenRecord = { openedRecord.value = it },
                )
            }
            if (selectedTab.value == MainTab.Devices) SmartDevicesScreen(apiClient, session)
            // Home's onOpenRecords writes openRecords before switching to this tab, and the same
            // state object is passed in here.
            if (selectedTab.value == MainTab.Parrots) {
                ParrotsHubScreen(
                    apiClient, session, shellRefreshNonce.value, cache, openRecords,
                    onAddParrot = { showAddParrot.value = true },
                    onOpenParrot = { openedParrot.value = it },
                    onOpenRecord = { openedRecord.value = it },
                )
            }
            // Unlike the other pages, ProfileScreen receives the nonce state itself rather than
            // its current value.
            if (selectedTab.value == MainTab.Profile) {
                ProfileScreen(
                    apiClient, session, cache, shellRefreshNonce, onUserUpdated,
                    { showAddParrot.value = true }, { showCareGuide.value = true }, onLogout,
                    onOpenHealthRecord = { initialAddRecordType.value = RecordDraftType.Health; showAddRecord.value = true },
                )
            }
        }
        // When an overlay is up, the bar and the add button are removed from the semantics tree
        // along with the tab's page.
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().then(if (covered) Modifier.clearAndSetSemantics {} else Modifier)) {
            // The same notched shape is used for both the shadow and the white background, so the
            // notch is cut out of both.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(8.dp, BottomNavBackgroundShape(notchTop = 30.dp, notchRadius = 34.dp))
                    .background(Color.White, BottomNavBackgroundShape(notchTop = 30.dp, notchRadius = 34.dp))
                    .navigationBarsPadding()
                    .height(64.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spacer goes before the entry at index size / 2. With four tabs, that is
                // index 2, so the gap falls between the second and third tabs, under the add
                // button.
                MainTab.entries.forEachIndexed { index, tab ->
                    if (index == MainTab.entries.size / 2) Spacer(Modifier.width(72.dp))
                    val selected = selectedTab.value == tab
                    // Equal weights split the width left after the spacer evenly among the tabs.
                    Column(
                        modifier = Modifier.weight(1f).appClickable { selectedTab.value = tab },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(if (selected) tab.selectedIcon else tab.icon),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                        Text(tab.title, color = if (selected) PkTheme.primaryGreen else PkTheme.hintText, fontSize = 11.sp)
                    }
                }
            }
            // Declared after the Row in the same Box, the button is centred at the top and raised
            // 24 dp, so it sits in the notch above the bar.
            Image(
                painter = painterResource(R.drawable.tab_add_circle),
                contentDescription = "添加记录",
                modifier = Modifier.align(Alignment.TopCenter).offset(y = (-24).dp).size(52.dp).appClickable {
                    // openFeedingRecordOrPrompt runs as a coroutine on the shell's scope. It is
                    // given both showAddRecord and showNoParrotPrompt, the two outcomes this shell
                    // renders.
                    scope.launch { openFeedingRecordOrPrompt(apiClient, session, initialAddRecordType, showAddRecord, showNoParrotPrompt) }
                },
            )
        }
        // Deleting closes the detail and reloads the shell. onChanged only reloads, leaving the
        // detail open.
        openedParrot.value?.let { parrot ->
            ParrotDetailScreen(
                apiClient, session, shellRefreshNonce.value, parrot, parrotDetailCache,
                onBack = { openedParrot.value = null },
                onDeleted = {
                    openedParrot.value = null
                    shellRefreshNonce.value += 1
                },
                onChanged = { shellRefreshNonce.value += 1 },
                onAddRecord = { initialAddRecordType.value = it; showAddRecord.value = true },
                onOpenRecord = { openedRecord.value = it },
            )
        }
        // The trailing lambda closes the overlay and reloads the shell. Dismissing only closes it.
        if (showAddParrot.value) {
            AddParrotOverlay(apiClient, session, onDismiss = { showAddParrot.value = false }) {
                showAddParrot.value = false
                shellRefreshNonce.value += 1
            }
        }
        if (showIncubation.value) {
            // Back reloads the shell, so Home's count of incubating eggs follows the page's changes.
            IncubationScreen(apiClient, session, onBack = { showIncubation.value = false; shellRefreshNonce.value += 1 })
        }
        // Back alone does not reload here; only onChanged increments the nonce.
        if (showExpenses.value) {
            ExpensesScreen(apiClient, session, onBack = { showExpenses.value = false }, onChanged = { shellRefreshNonce.value += 1 })
        }
        if (showCareGuide.value) CareGuideScreen(apiClient, session, onBack = { showCareGuide.value = false })
        if (showWikiHome.value) WikiHomeScreen(apiClient, session, onBack = { showWikiHome.value = false })
        if (showPairingCalculator.value) {
            PairingCalculatorScreen(apiClient, session, onBack = { showPairingCalculator.value = false })
        }
        // The record pages come last, over the parrot detail that may open them.
        if (showAddRecord.value) {
            // The opened parrot's id is passed when the overlay starts from its detail page. It is
            // null when the overlay starts from Home or the tab bar.
            AddRecordOverlay(apiClient, session, initialAddRecordType.value, openedParrot.value?.id, onDismiss = { showAddRecord.value = false }) {
                showAddRecord.value = false
                shellRefreshNonce.value += 1
            }
        }
        // Closing clears both sources of the route. If hatchRecord kept its id, the route computed
        // above would reopen the breeding record on the next recomposition.
        recordRoute?.let { route ->
            RecordDetailScreen(apiClient, session, route) {
                openedRecord.value = null
                hatchRecord.intValue = 0
                shellRefreshNonce.value += 1
            }
        }
        // Confirming swaps the prompt for the add-parrot overlay; cancelling just closes it.
        if (showNoParrotPrompt.value) {
            AlertDialog(
                onDismissRequest = { showNoParrotPrompt.value = false },
                confirmButton = { TextButton(onClick = { showNoParrotPrompt.value = false; showAddParrot.value = true }) { Text("添加鹦鹉", color = PkTheme.primaryGreen) } },
                dismissButton = { TextButton(onClick = { showNoParrotPrompt.value = false }) { Text("取消", color = PkTheme.secondaryText) } },
                title = { Text("还没有鹦鹉") },
                text = { Text("先添加一只鹦鹉，再为它记录喂食、健康和清洁。") },
                containerColor = Color.White,
            )
        }
    }
}
