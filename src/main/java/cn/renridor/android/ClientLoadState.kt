/*
 * Wraps a suspending load in a Result without swallowing cancellation. It also checks whether a
 * profile refresh still matches the current user and revision before it is applied.
 */
package cn.renridor.android

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

suspend fun <T> loadResult(block: suspend () -> T): Result<T> {
    val result = try {
        Result.success(block())
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        Result.failure(cause)
    }
    // Throws if the coroutine was cancelled while block ran, so a late result is never returned.
    coroutineContext.ensureActive()
    return result
}

fun canApplyProfileRefresh(
    requestedUser: AppUser,
    currentUser: AppUser?,
    requestedRevision: String,
    currentRevision: String,
): Boolean = requestedUser == currentUser && requestedRevision == currentRevision
