/*
 * Renders the notification settings screen as a column of toggle and time rows bound to a shared
 * ReminderSettingsPayload state. Every row reads its current value from settings, and every user
 * change builds an edited copy of that payload. The copy goes to updateSettings along with the
 * load, saving, pending-save and message states and the scope, API client, user, context and
 * permission launcher. The master switch gates everything else: only while it is on are the
 * category reminders, reminder times and per-option health alert toggles composed. The state
 * holders are passed in rather than created here, so whoever constructs this class shares them
 * with the content.
 */
package cn.renridor.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own. The MutableState constructor arguments are read and handed on by
 * every handler, and the rest are dependencies forwarded unchanged to updateSettings. Reading
 * settings.value during composition subscribes Content to it, so any replacement of the payload
 * redraws the rows.
 */
internal class NotificationSettingsContent(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val context: Context,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val healthOptions: List<AndroidHealthAlertOption>,
    private val settings: MutableState<ReminderSettingsPayload>,
    private val didLoad: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val message: MutableState<String?>,
) {
    /**
     * Emits one row per setting, plus one row for each entry in healthOptions. Each handler is
     * remembered so the same lambda instance is reused across recompositions unless one of its
     * keys changes.
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
                    // Uses a strict comparison with true, so a null enabled field counts as off.
                    // This differs from the category reminders below, where null counts as on.
                    val masterEnabled = settings.value.enabled == true
                    // The lambda reads settings.value when it is invoked, not when it is
                    // remembered. It therefore edits the latest payload even though settings is
                    // not among the remember keys. For example, flipping the master switch on a
                    // payload whose feedingReminder is false keeps it false and changes only
                    // enabled.
                    val onMasterChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                        { enabled: Boolean ->
                            updateSettings(
                                settings,
                                didLoad,
                                isSaving,
                                pendingSave,
                                scope,
                                apiClient,
                                currentUser,
                                context,
                                notificationPermissionLauncher,
                                message,
                                settings.value.copy(enabled = enabled)
                            )
                        }
                    }
                    NotificationToggleRow(
                        title = "通知总开关",
                        subtitle = "开启推送与提醒",
                        tint = PkTheme.primaryGreen,
                        checked = masterEnabled,
                        icon = NotificationIconKind.Bell,
                        onCheckedChange = onMasterChanged
                    )
                    // When the master switch is off, none of the rows below are composed, so their
                    // remembered handlers leave composition. They are created afresh when the
                    // switch comes back on.
                    if (masterEnabled) {
                        // Uses a comparison with false, so a missing value (null) shows as
                        // enabled. Only an explicit false turns the row off.
                        val feedingEnabled = settings.value.feedingReminder != false
                        val onFeedingChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { enabled: Boolean ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(feedingReminder = enabled)
                                )
                            }
                        }
                        NotificationToggleRow(
                            title = "喂食提醒",
                            subtitle = "定时提醒喂食时间",
                            tint = PkTheme.warningOrange,
                            checked = feedingEnabled,
                            icon = NotificationIconKind.ForkKnife,
                            onCheckedChange = onFeedingChanged
                        )
                        // Falls back to 08:00 for display only. The payload keeps its null until
                        // the user picks a time, and that pick then writes the chosen value.
                        val feedingTime = settings.value.feedingReminderTime ?: "08:00"
                        // take(5) keeps at most the first five characters of the picked value. For
                        // example, "08:30:00" is saved as "08:30", while a string already five
                        // characters or shorter passes through unchanged.
                        val onFeedingTimeChange = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { time: String ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(feedingReminderTime = time.take(5))
                                )
                            }
                        }
                        NotificationTimeRow(
                            title = "喂食提醒时间",
                            subtitle = "选择每日提醒时间",
                            value = feedingTime,
                            onValueChange = onFeedingTimeChange
                        )
                        // Shares the null-as-on rule of the other category toggles. The per-option
                        // rows under it are still shown and editable when this is off, because
                        // only masterEnabled gates them.
                        val healthReminderEnabled = settings.value.healthReminder != false
                        val onHealthReminderChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { enabled: Boolean ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(healthReminder = enabled)
                                )
                            }
                        }
                        NotificationToggleRow(
                            title = "健康提醒",
                            subtitle = "体检和健康检查提醒",
                            tint = PkTheme.primaryGreen,
                            checked = healthReminderEnabled,
                            icon = NotificationIconKind.ShieldCheck,
                            onCheckedChange = onHealthReminderChanged
                        )
                        // A label row with no handler. It only introduces the nested option
                        // toggles that follow.
                        NotificationInfoRow(
                            title = "健康提醒类型",
                            subtitle = "选择默认开启的提醒类型",
                            tint = PkTheme.secondaryText,
                            icon = NotificationIconKind.Gear
                        )
                        // Yields one nested toggle per entry in healthOptions, in list order. An
                        // empty list leaves just the label row above.
                        for (option in healthOptions) {
                            // When the payload has no map yet, the defaults from
                            // defaultHealthAlertPreferences() stand in. The first toggle then
                            // saves that whole default map with one entry changed.
                            val preferences = settings.value.healthAlertPreferences ?: defaultHealthAlertPreferences()
                            // A key missing from the map counts as enabled. So does a null map
                            // whose default lacks the option's key.
                            val enabled = preferences[option.key] ?: true
                            // Unlike the other handlers, this one captures preferences as read at
                            // composition time, so preferences and option are added as remember
                            // keys. When the map changes and recomposition reads a different one,
                            // the lambda is rebuilt instead of merging into a stale map. The +
                            // operator returns a new map with option.key set to nextEnabled,
                            // overwriting any earlier value for that key and leaving the rest as
                            // they were.
                            val onOptionChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher, preferences, option) {
                                { nextEnabled: Boolean ->
                                    updateSettings(
                                        settings,
                                        didLoad,
                                        isSaving,
                                        pendingSave,
                                        scope,
                                        apiClient,
                                        currentUser,
                                        context,
                                        notificationPermissionLauncher,
                                        message,
                                        settings.value.copy(
                                            healthAlertPreferences = preferences + (option.key to nextEnabled)
                                        )
                                    )
                                }
                            }
                            // The nested flag marks these rows as children of the health reminder
                            // group. Their title, subtitle, tint and icon all come from the option
                            // entry rather than being fixed here.
                            NotificationToggleRow(
                                title = option.title,
                                subtitle = option.subtitle,
                                tint = option.tint,
                                checked = enabled,
                                icon = option.iconKind,
                                nested = true,
                                onCheckedChange = onOptionChanged
                            )
                        }
                        // Same pattern as the feeding toggle: null shows as on, and the handler
                        // writes only cleaningReminder into a copy of the current payload.
                        val cleaningEnabled = settings.value.cleaningReminder != false
                        val onCleaningChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { enabled: Boolean ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(cleaningReminder = enabled)
                                )
                            }
                        }
                        NotificationToggleRow(
                            title = "清洁提醒",
                            subtitle = "笼子清洁和卫生提醒",
                            tint = PkTheme.primaryGreen,
                            checked = cleaningEnabled,
                            icon = NotificationIconKind.House,
                            onCheckedChange = onCleaningChanged
                        )
                        // The default of 18:00 is shown only while cleaningReminderTime is null.
                        // Like the feeding time, the picked value is cut to its first five
                        // characters before saving.
                        val cleaningTime = settings.value.cleaningReminderTime ?: "18:00"
                        val onCleaningTimeChange = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { time: String ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(cleaningReminderTime = time.take(5))
                                )
                            }
                        }
                        NotificationTimeRow(
                            title = "清洁提醒时间",
                            subtitle = "选择每日提醒时间",
                            value = cleaningTime,
                            onValueChange = onCleaningTimeChange
                        )
                        // Null counts as on here too. The handler changes only medicationReminder
                        // and leaves the times and the health map untouched.
                        val medicationEnabled = settings.value.medicationReminder != false
                        val onMedicationChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { enabled: Boolean ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(medicationReminder = enabled)
                                )
                            }
                        }
                        NotificationToggleRow(
                            title = "用药提醒",
                            subtitle = "药物和保健品提醒",
                            tint = PkTheme.sick,
                            checked = medicationEnabled,
                            icon = NotificationIconKind.Heart,
                            onCheckedChange = onMedicationChanged
                        )
                        // The last category toggle, with the same null-as-on rule. Like every
                        // handler here, it passes the whole edited payload, not just the changed
                        // field, to updateSettings.
                        val breedingEnabled = settings.value.breedingReminder != false
                        val onBreedingChanged = remember(scope, apiClient, currentUser, context, notificationPermissionLauncher) {
                            { enabled: Boolean ->
                                updateSettings(
                                    settings,
                                    didLoad,
                                    isSaving,
                                    pendingSave,
                                    scope,
                                    apiClient,
                                    currentUser,
                                    context,
                                    notificationPermissionLauncher,
                                    message,
                                    settings.value.copy(breedingReminder = enabled)
                                )
                            }
                        }
                        NotificationToggleRow(
                            title = "繁殖提醒",
                            subtitle = "繁殖期和孵化提醒",
                            tint = PkTheme.purple,
                            checked = breedingEnabled,
                            icon = NotificationIconKind.HeartCircle,
                            onCheckedChange = onBreedingChanged
                        )
                    }
                }
    }
}
