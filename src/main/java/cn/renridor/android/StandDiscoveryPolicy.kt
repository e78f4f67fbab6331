package cn.renridor.android

// Timing and gating rules for nearby stand discovery. A dismissed stand stays hidden for 24 hours.
internal object StandDiscoveryPolicy {
    /**
     * 120 000 ms is two minutes between scans, and each scan lasts 8 000 ms.
     */
    const val scanIntervalMillis: Long = 120_000L
    const val scanWindowMillis: Long = 8_000L
    /**
     * 86 400 000 ms is 24 hours.
     */
    const val dismissalCooldownMillis: Long = 86_400_000L

    // A sighting is shown only when it can be added, is not already bound and is past its cooldown.
    fun mayPresent(
        explicitlyAddable: Boolean,
        alreadyBound: Boolean,
        dismissedAt: Long?,
        now: Long,
    ): Boolean {
        // Being addable and unbound are checked first, so no dismissal can make such a stand
        // appear.
        if (!explicitlyAddable || alreadyBound) return false
        // A stand that was never dismissed is shown at once.
        if (dismissedAt == null) return true
        // A dismissal time in the future means the clock went backwards; stay hidden.
        return now >= dismissedAt &&
            now - dismissedAt >= dismissalCooldownMillis
    }

    // Length-prefixed so that different scope/identity pairs never produce the same key.
    fun cooldownKey(accountScope: String, deviceIdentity: String): String =
        "${accountScope.length}:$accountScope${deviceIdentity.length}:$deviceIdentity"

    // A scan starts only when logged in, in the foreground, idle, permitted and not excluded by
    // another exclusive operation.
    fun mayScan(
        loggedIn: Boolean,
        foreground: Boolean,
        idle: Boolean,
        permitted: Boolean,
        exclusive: Boolean,
    ): Boolean =
        loggedIn && foreground && idle && permitted && !exclusive
}
