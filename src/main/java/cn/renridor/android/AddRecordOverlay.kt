package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * 添加记录：喂食（可多只鹦鹉、多种食物）、健康、清洁（可多只）或繁殖记录。表单先检查必选项和数字，再由
 * submitFeedingRecord 上传照片并保存；繁殖记录与照片需要会员时弹出提示。
 */
@Composable
internal fun AddRecordOverlay(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    initialType: RecordDraftType,
    initialParrotId: Int?,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val recordType = remember { mutableStateOf(initialType) }
    val parrots = remember { mutableStateOf(emptyList<ParrotSummary>()) }
    val feedTypes = remember { mutableStateOf(emptyList<FeedTypeItem>()) }
    val selectedParrotIds = remember { mutableStateOf(setOfNotNull(initialParrotId)) }
    val selectedFemaleParrotID = remember { mutableStateOf<Int?>(null) }
    val recordTime = remember { mutableStateOf(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))) }
    val selectedFeedIds = remember { mutableStateOf(emptyList<Int>()) }
    val amountText = remember { mutableStateOf("") }
    val foodAmounts = remember { mutableStateOf(emptyMap<Int, String>()) }
    val healthStatus = remember { mutableStateOf("healthy") }
    val weightText = remember { mutableStateOf("") }
    val selectedCleaningTypes = remember { mutableStateOf(emptySet<String>()) }
    val descriptionText = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val matingDate = remember { mutableStateOf(LocalDate.now()) }
    val includeEggLayingDate = remember { mutableStateOf(false) }
    val eggLayingDate = remember { mutableStateOf(LocalDate.now()) }
    val eggCountText = remember { mutableStateOf("") }
    val hatchReminderEnabled = remember { mutableStateOf(false) }
    val expectedHatchDate = remember { mutableStateOf(LocalDate.now().plusDays(18)) }
    val onHatchDay = remember { mutableStateOf(false) }
    val nestRemovalReminderEnabled = remember { mutableStateOf(false) }
    val expectedNestRemovalDate = remember { mutableStateOf(LocalDate.now().plusDays(45)) }
    val onNestRemovalDay = remember { mutableStateOf(true) }
    val includeHatchingDate = remember { mutableStateOf(false) }
    val hatchingDate = remember { mutableStateOf(LocalDate.now()) }
    val chickCountText = remember { mutableStateOf("") }
    val successRateText = remember { mutableStateOf("") }
    val photos = remember { mutableStateOf(emptyList<FeedbackPhotoDraft>()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val breedingNeedsMembership = remember { mutableStateOf(false) }
    val photoNeedsMembership = remember { mutableStateOf(false) }
    val choosingParent = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(currentUser.id) {
        val headers = CompatibilityHeaders.from(currentUser)
        loadResult { apiClient.fetchParrots(headers = headers) }.onSuccess { parrots.value = it }.onFailure { errorMessage.value = it.message }
        loadResult { apiClient.fetchFeedTypes(headers) }.onSuccess { feedTypes.value = it }.onFailure { errorMessage.value = it.message }
    }
    BackHandler(onBack = onDismiss)
    val type = recordType.value
    val parrotOptions = parrots.value.map { it.id.toString() to it.name }
    val selectedFeeds = selectedFeedIds.value.mapNotNull { id -> feedTypes.value.firstOrNull { it.id == id } }
    Surface(Modifier.fillMaxSize(), color = PkTheme.pageTop) {
        Column(
            Modifier.statusBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("添加记录", Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("取消", Modifier.appClickable(!isSubmitting.value, onDismiss).padding(8.dp), color = PkTheme.secondaryText, fontSize = 15.sp)
            }
            SettingsSegmentedControl(RecordDraftType.entries.map { it.name to it.title }, type.name) {
                recordType.value = RecordDraftType.valueOf(it)
                errorMessage.value = null
            }
            when (type) {
                RecordDraftType.Feeding, RecordDraftType.Cleaning -> RecordChoiceChips("鹦鹉（可多选）", parrotOptions, selectedParrotIds.value.map(Int::toString).toSet()) { id ->
                    selectedParrotIds.value = selectedParrotIds.value.toggle(id.toInt())
                }
                RecordDraftType.Health -> RecordChoiceChips("鹦鹉", parrotOptions, selectedParrotIds.value.take(1).map(Int::toString).toSet()) { id ->
                    selectedParrotIds.value = setOf(id.toInt())
                }
                RecordDraftType.Breeding -> {
                    EditRecordPickerField("公鸟", parrots.value.parrotDisplayText(selectedParrotIds.value.firstOrNull()), "请选择公鸟") { choosingParent.value = "公鸟" }
                    EditRecordPickerField("母鸟", parrots.value.parrotDisplayText(selectedFemaleParrotID.value), "请选择母鸟") { choosingParent.value = "母鸟" }
                }
            }
            EditRecordDatePickerField("记录时间", recordTime.value, EditRecordDateMode.DateTime) { recordTime.value = it }
            when (type) {
                RecordDraftType.Feeding -> {
                    RecordChoiceChips("食物（可多选）", feedTypes.value.map { it.id.toString() to it.name }, selectedFeedIds.value.map(Int::toString).toSet()) { id ->
                        selectedFeedIds.value = if (id.toInt() in selectedFeedIds.value) selectedFeedIds.value - id.toInt() else selectedFeedIds.value + id.toInt()
                    }
                    if (selectedFeeds.size <= 1) {
                        FoodAmountInput(selectedFeeds.firstOrNull()?.unit ?: "g", selectedFeeds, amountText, foodAmounts)
                    } else {
                        selectedFeeds.forEach { feed ->
                            AddRecordMiniTextInput("${feed.name} (${feed.unit ?: "g"})", foodAmounts.value[feed.id].orEmpty(), "请输入食物量", KeyboardType.Decimal) {
                                foodAmounts.value = foodAmounts.value + (feed.id to it)
                            }
                        }
                    }
                }
                RecordDraftType.Health -> {
                    EditHealthStatusSegmentedControl(healthStatus.value) { healthStatus.value = it }
                    AddRecordMiniTextInput("体重 (g)", weightText.value, "请输入体重", KeyboardType.Decimal) { weightText.value = it }
                    AddRecordMiniTextInput("描述", descriptionText.value, "例如 精神状态、食欲、粪便情况", singleLine = false) { descriptionText.value = it }
                }
                RecordDraftType.Cleaning -> {
                    RecordChoiceChips("清洁类型（可多选）", recordCleaningTypes, selectedCleaningTypes.value) { value ->
                        selectedCleaningTypes.value = if (value in selectedCleaningTypes.value) selectedCleaningTypes.value - value else selectedCleaningTypes.value + value
                    }
                    AddRecordMiniTextInput("描述", descriptionText.value, "例如 更换饮用水并清理笼底", singleLine = false) { descriptionText.value = it }
                }
                RecordDraftType.Breeding -> {
                    EditRecordDatePickerField("配对日期", matingDate.value.toString(), EditRecordDateMode.Date) { matingDate.value = LocalDate.parse(it) }
                    OptionalCompactDateStepper("产蛋日期", "选择产蛋日期", includeEggLayingDate.value, eggLayingDate.value, { includeEggLayingDate.value = it }, { eggLayingDate.value = it })
                    AddRecordMiniTextInput("产蛋数量", eggCountText.value, "请输入产蛋数量", KeyboardType.Number) { eggCountText.value = it }
                    OptionalCompactDateStepper("预计出壳日", "设置出壳提醒", hatchReminderEnabled.value, expectedHatchDate.value, { hatchReminderEnabled.value = it }, { expectedHatchDate.value = it })
                    if (hatchReminderEnabled.value) HatchReminderTiming(onHatchDay.value) { onHatchDay.value = it }
                    OptionalCompactDateStepper("预计掏窝日", "设置掏窝提醒", nestRemovalReminderEnabled.value, expectedNestRemovalDate.value, { nestRemovalReminderEnabled.value = it }, { expectedNestRemovalDate.value = it })
                    if (nestRemovalReminderEnabled.value) NestRemovalReminderTiming(onNestRemovalDay.value) { onNestRemovalDay.value = it }
                    HatchingDateStepper(includeHatchingDate, hatchingDate)
                    ChickCountInput(chickCountText)
                    SuccessRateInput(successRateText)
                }
            }
            AddRecordMiniTextInput(if (type == RecordDraftType.Health) "处理措施" else "备注", notes.value, "补充记录说明", singleLine = false) { notes.value = it }
            errorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
            PrimaryButton("保存记录", isLoading = isSubmitting.value) {
                val parrotIds = selectedParrotIds.value.filter { id -> parrots.value.any { it.id == id } }
                val amount = (if (type == RecordDraftType.Health) weightText else amountText).value.trim()
                val refusal = when {
                    parrotIds.isEmpty() -> if (type == RecordDraftType.Breeding) "请选择公鸟" else "请选择鹦鹉"
                    type == RecordDraftType.Breeding && selectedFemaleParrotID.value == null -> "请选择母鸟"
                    type == RecordDraftType.Breeding && selectedFemaleParrotID.value == parrotIds.first() -> "公鸟和母鸟不能是同一只"
                    type == RecordDraftType.Cleaning && selectedCleaningTypes.value.isEmpty() -> "请选择至少一种清洁类型"
                    amount.isNotEmpty() && (amount.toDoubleOrNull() ?: 0.0) <= 0.0 ->
                        if (type == RecordDraftType.Health) "请输入正确的体重" else "请输入正确的食物量"
                    type == RecordDraftType.Feeding && selectedFeeds.size > 1 &&
                        selectedFeeds.any { feed -> foodAmounts.value[feed.id]?.trim().orEmpty().let { it.isNotEmpty() && (it.toDoubleOrNull() ?: 0.0) <= 0.0 } } -> "请输入正确的食物量"
                    else -> null
                }
                if (refusal != null) {
                    errorMessage.value = refusal
                    return@PrimaryButton
                }
                scope.launch {
                    submitFeedingRecord(
                        isSubmitting, errorMessage, currentUser, apiClient,
                        selectedRecordParrotIDs = parrotIds,
                        recordDateTime = recordTime.value,
                        selectedFeedIDs = selectedFeedIds.value,
                        selectedFoodAmounts = foodAmounts.value.filterKeys { it in selectedFeedIds.value },
                        amount = amount.toDoubleOrNull(),
                        parrotID = parrotIds.first(),
                        orderedCleaningTypes = orderedCleaningTypes(selectedCleaningTypes.value),
                        eggCount = eggCountText.value.trim().toIntOrNull(),
                        chickCount = chickCountText.value.trim().toIntOrNull(),
                        successRate = successRateText.value.trim().toDoubleOrNull(),
                        photos, context, recordType, notes, healthStatus, descriptionText, selectedFemaleParrotID, matingDate,
                        includeEggLayingDate, eggLayingDate, hatchReminderEnabled, expectedHatchDate, nestRemovalReminderEnabled,
                        expectedNestRemovalDate, onHatchDay, onNestRemovalDay, includeHatchingDate, hatchingDate,
                        onCreated, breedingNeedsMembership, photoNeedsMembership,
                    )
                }
            }
        }
    }
    choosingParent.value?.let { parent ->
        val chosen = if (parent == "公鸟") selectedParrotIds.value.firstOrNull() else selectedFemaleParrotID.value
        RecordChoiceDialog("选择$parent", parrots.value.map { it.id to it.name }, chosen, { id ->
            if (parent == "公鸟") selectedParrotIds.value = setOfNotNull(id) else selectedFemaleParrotID.value = id
        }, { choosingParent.value = null })
    }
    RecordMembershipPrompt(breedingNeedsMembership, "繁殖记录是会员功能，开通会员后即可记录繁殖。")
    RecordMembershipPrompt(photoNeedsMembership, "上传记录照片是会员功能，开通会员后即可上传；也可以去掉照片后保存。")
}

private fun Set<Int>.toggle(id: Int): Set<Int> = if (id in this) this - id else this + id
