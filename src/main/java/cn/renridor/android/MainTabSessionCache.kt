/*
 * Caches the main tabs' data for one session: the parrot list, statistics per period filter, the
 * current team and the profile counts. Each cached item has a HomeRefreshGate that judges
 * freshness from the session revision, today's date string and elapsed realtime. loadParrots and
 * loadProfile each run under their own mutex, so overlapping calls wait in turn and a later call
 * usually finds the cache already fresh.
 */
package cn.renridor.android

import android.os.SystemClock
import java.time.LocalDate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MainTabSessionCache {
    var parrots: List<ParrotSummary>? = null
    val parrotRefresh = HomeRefreshGate()

    var statisticsPeriod: ExpensePeriodFilter = ExpensePeriodFilter.Month
    /**
     * Cached statistics and their gates, one entry per period filter; no method in this class
     * reads or writes these maps.
     */
    val statistics: MutableMap<ExpensePeriodFilter, StatisticsScreenData> = mutableMapOf()
    val statisticsRefresh: MutableMap<ExpensePeriodFilter, HomeRefreshGate> =
        mutableMapOf()

    private val parrotLock = Mutex()
    private val profileLock = Mutex()
    /**
     * currentTeam stays null until a team fetch succeeds, and profileStats shows Loading until the
     * counts arrive.
     */
    var currentTeam: CurrentTeamPayload? = null
    var profileStats: ProfileStatsText = ProfileStatsText.Loading
    val profileRefresh = HomeRefreshGate()

    suspend fun loadParrots(
        api: RenriDorApiClient,
        user: AppUser?,
        sessionRevision: Int,
        force: Boolean = false
    ): List<ParrotSummary> = parrotLock.withLock {
        val today = LocalDate.now().toString()
        val current = parrots
        // force skips the gate, and a null list is always fetched even when the gate reports
        // fresh.
        if (!force && current != null &&
            parrotRefresh.isFresh(sessionRevision, today, SystemClock.elapsedRealtime())
        ) return@withLock current

        // Only page 1 with up to 100 parrots is requested; if the call throws, the old list and
        // gate state stay as they were.
        api.fetchParrots(1, 100, CompatibilityHeaders.from(user))
            .also {
                parrots = it
                parrotRefresh.markSuccess(sessionRevision, today, SystemClock.elapsedRealtime())
            }
    }

    suspend fun loadProfile(
        api: RenriDorApiClient,
        user: AppUser?,
        sessionRevision: Int
    ): Unit = profileLock.withLock {
        val today = LocalDate.now().toString()
        if (profileRefresh.isFresh(sessionRevision, today, SystemClock.elapsedRealtime())) {
            return@withLock
        }

        val headers = CompatibilityHeaders.from(user)
        // Team and counts are fetched separately, so one failing does not stop the other from
        // being stored.
        val team = loadResult { api.fetchCurrentTeam(headers) }
        team.onSuccess { currentTeam = it }
        val stats = loadResult {
            ProfileStatsText(
                parrots = api.fetchParrots(headers = headers).size.toString(),
                feeding = api.fetchFeedingRecordCount(headers).toInt().toString(),
                health = api.fetchHealthRecordCount(headers).toInt().toString()
            )
        }
        stats.onSuccess {
            profileStats = it
            // The gate is marked fresh only when both parts succeed, so a partial load is retried
            // on the next call.
            if (team.isSuccess) {
                profileRefresh.markSuccess(
                    sessionRevision,
                    today,
                    SystemClock.elapsedRealtime()
                )
            }
        }
        // A failed team load is rethrown only after the stats have been applied.
        team.getOrThrow()
    }
}
