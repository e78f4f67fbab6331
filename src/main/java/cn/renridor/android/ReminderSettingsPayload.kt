/*
 * Holds reminder switches, times and health alert flags, all nullable with null defaults so a
 * partial payload can be built, while normalized fills every gap.
 */
package cn.renridor.android

data class ReminderSettingsPayload(
    val enabled: Boolean? = null,
    val feedingReminder: Boolean? = null,
    val cleaningReminder: Boolean? = null,
    val healthReminder: Boolean? = null,
    val medicationReminder: Boolean? = null,
    val breedingReminder: Boolean? = null,
    val feedingReminderTime: String? = null,
    val cleaningReminderTime: String? = null,
    val medicationReminderTime: String? = null,
    val healthAlertPreferences: Map<String, Boolean>? = null
) {
    /**
     * Null switches become true except enabled, which becomes false, and null times become 08:00,
     * 18:00 or 09:00; supplied alert preferences are added after the defaults, so a supplied key
     * overrides its default.
     */
    fun normalized(): ReminderSettingsPayload = copy(
        enabled = enabled ?: false,
        feedingReminder = feedingReminder ?: true,
        cleaningReminder = cleaningReminder ?: true,
        healthReminder = healthReminder ?: true,
        medicationReminder = medicationReminder ?: true,
        breedingReminder = breedingReminder ?: true,
        feedingReminderTime = feedingReminderTime ?: "08:00",
        cleaningReminderTime = cleaningReminderTime ?: "18:00",
        medicationReminderTime = medicationReminderTime ?: "09:00",
        healthAlertPreferences = defaultHealthAlertPreferences() + (healthAlertPreferences ?: emptyMap())
    )
}
