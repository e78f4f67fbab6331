package cn.renridor.android

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Each section loads concurrently and reports its own result as soon as it finishes.
internal suspend fun loadParrotDetailSections(
    loadDetail: suspend () -> ParrotDetail,
    loadFeeding: suspend () -> List<ParrotTypedRecordItem>,
    loadHealth: suspend () -> List<ParrotTypedRecordItem>,
    loadBreeding: suspend () -> List<ParrotTypedRecordItem>,
    onDetail: (Result<ParrotDetail>) -> Unit,
    onFeeding: (Result<List<ParrotTypedRecordItem>>) -> Unit,
    onHealth: (Result<List<ParrotTypedRecordItem>>) -> Unit,
    onBreeding: (Result<List<ParrotTypedRecordItem>>) -> Unit,
) = coroutineScope {
    // Callbacks fire in completion order, not this order. The enclosing coroutineScope returns
    // only after all four children finish, and cancelling the caller cancels every pending load.
    launch { onDetail(loadResult(loadDetail)) }
    launch { onFeeding(loadResult(loadFeeding)) }
    launch { onHealth(loadResult(loadHealth)) }
    launch { onBreeding(loadResult(loadBreeding)) }
}

// Detail fields that the summary does not carry are left empty.
internal fun ParrotSummary.toDetailPreview() = ParrotDetail(
    id,
    name,
    healthStatus,
    currentHealthStatus,
    avatarUrl,
    photoUrl,
    avatarThumbUrl,
    photoThumbUrl,
    gender,
    speciesName,
    birthDate,
    acquisitionDate,
    createdAt,
    weight,
    null,
    ringNumber,
    null,
    null,
    ownerName,
    null,
    null,
)
