package cn.renridor.android

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/**
 * Waits for all pending writes to finish before cancelling the root job.
 */
internal suspend fun joinWritesThenCancel(writes: List<Job>, root: Job) {
    // Joining first matters: if the writes are children of root, cancelling root first would abort
    // them unfinished.
    writes.joinAll()
    // Reached only after every write completes. If the caller is cancelled during joinAll, root
    // stays uncancelled.
    root.cancel()
}
