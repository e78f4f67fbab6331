package cn.renridor.android

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import cn.renridor.stubs.CloudStandIn
import cn.renridor.stubs.HomeAssistantStandIn
import cn.renridor.stubs.StandBluetoothStandIn
import com.google.zxing.client.android.Intents
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The phone and its user for the start and the tests: starts the stand-ins, points the app at them, launches
 * MainActivity and performs one step at a time (see the README's steps format).
 */
class StartPhone(private val compose: ComposeTestRule) : AutoCloseable {
    val cloud = CloudStandIn().also { it.start() }
    private var scenario: ActivityScenario<MainActivity>? = null
    private val shots = File("target/start").apply { mkdirs() }
    private val port = cloud.rootUrl.substringAfterLast(':').toInt()

    init {
        System.setProperty("renridor.standInUrl", cloud.rootUrl)
    }

    /** Performs one step: `given …` sets the stand-ins up; the others act on the app, launched at the first. */
    fun perform(step: String) {
        val verb = step.substringBefore(' ')
        val rest = step.substringAfter(' ', "").trim()
        if (verb == "given") return given(rest.split(' '))
        val activity = scenario ?: ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
        when (verb) {
            "tap" -> node(hasText(rest), hasText(rest, substring = true), hasContentDescription(rest)).apply { runCatching { performScrollTo() } }.let(::tapBesideAddButton)
            "type" -> {
                val label = rest.substringBefore('=').trim()
                val value = rest.substringAfter('=').trim().replace("{sms}", smsCode()).replace("{transfer}", transferCode).replace("{invite}", inviteCode)
                    .replace("{homeassistant}", homeAssistant?.url.orEmpty())
                field(label).performTextReplacement(value)
            }
            "scroll" -> compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .onLast().performScrollToNode(hasText(rest, substring = true))
            "swipe" -> compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
                .onLast().performScrollToNode(hasText(rest, substring = true))
            "back" -> activity.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            "wait" -> pause(rest.toLong())
            "notify" -> activity.onActivity {
                val intent = Intent(it, MainActivity::class.java)
                rest.split(' ').filter { pair -> '=' in pair }.forEach { pair ->
                    intent.putExtra(pair.substringBefore('='), pair.substringAfter('=').replace("{record}", lastRecord.toString()))
                }
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
            }
            "allow", "deny" -> activity.onActivity {
                val request = checkNotNull(shadowOf(it).lastRequestedPermission) { "no permission asked" }
                val granted = verb == "allow"
                if (granted) shadowOf(it.application).grantPermissions(*request.requestedPermissions)
                val results = IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                // As the system's dialog answers: through the activity's result, which ends the request.
                shadowOf(it).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                    Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
            }
            "photo" -> activity.onActivity { answerPicture(it, camera = false) }
            "push" -> {
                // The push host hands the app a new token: the manifest's service, created as Android creates it.
                val token = rest.substringAfter("token").trim()
                Robolectric.buildService(AndroidFirebaseMessagingService::class.java).create().get().onNewToken(token)
                runCatching { compose.waitUntil(3_000) { cloud.pushDevice(token) != null } }
                println("  (push) " + (cloud.pushDevice(token)?.let { (account, platform) -> "$token: $account, $platform" } ?: "$token: none registered"))
            }
            "camera" -> if (rest.isEmpty()) activity.onActivity { answerPicture(it, camera = true) } else activity.onActivity {
                val scanner = generateSequence { shadowOf(it).nextStartedActivityForResult }.firstOrNull { started ->
                    started.intent.action == Intents.Scan.ACTION
                } ?: error("no scanner open")
                shadowOf(it).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, rest))
            }
            "wechat" -> StartWeChat.reply(if (rest == "cancel") "" else cloud.issueWeChatCode())
            "restart" -> {
                activity.close()
                scenario = ActivityScenario.launch(MainActivity::class.java)
            }
            "clear" -> {
                activity.close()
                val context = ApplicationProvider.getApplicationContext<Context>()
                File(context.dataDir, "shared_prefs").listFiles()?.forEach { context.deleteSharedPreferences(it.nameWithoutExtension) }
                context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
                scenario = ActivityScenario.launch(MainActivity::class.java)
            }
            "shot" -> shot(activity, rest)
            "browser" -> {
                activity.onActivity {
                    val page = generateSequence { shadowOf(it).nextStartedActivity }.firstOrNull { started -> started.action == Intent.ACTION_VIEW }
                    browsed = checkNotNull(page) { "no browser open" }.dataString
                }
                // A page of the stand-ins is loaded, and its title shown beside the address (none for a page not served, e.g. an order's payment page).
                browsedPage = browsed?.takeIf { it.startsWith(cloud.rootUrl) }?.let { runCatching { URL(it).readText() }.getOrNull() }
                println("  (browser) $browsed ${browsedPage?.substringAfter("<title>")?.substringBefore("</title>").orEmpty()}")
            }
            "offline" -> cloud.stop()
            "online" -> cloud.start(port)
            "weigh" -> cloud.standWeighs(rest.toDouble())
            "stand" -> cloud.setStandOnline(rest == "online")
            "scale" -> {
                val grams = rest.substringBefore(' ').toDouble()
                val steady = !rest.endsWith("unsteady")
                if (onlineStand > 0) cloud.standScale(grams, steady)
                nearStand?.load(grams.toFloat(), steady)
            }
            "switch" -> {
                val label = node(hasText(rest)).apply { runCatching { performScrollTo() } }.fetchSemanticsNode().boundsInRoot
                val switches = compose.onAllNodes(isToggleable())
                val nearest = switches.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - label.center.y) }.index
                switches[nearest].performClick()
            }
            "date" -> activity.onActivity {
                val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
                java.time.LocalDate.parse(rest).let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            "time" -> activity.onActivity {
                val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
                picker.updateTime(rest.substringBefore(':').toInt(), rest.substringAfter(':').toInt())
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            "slide" -> compose.onNode(hasContentDescription(rest.substringBefore('=').trim()))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(rest.substringAfter('=').trim().toFloat()) }
            else -> error("unknown step: $step")
        }
        compose.waitForIdle()
        screenText().firstNotNullOfOrNull { Regex("过户码：(\\w+)").find(it) }?.let { transferCode = it.groupValues[1] }
        screenText().firstNotNullOfOrNull { Regex("邀请码：(\\w+)").find(it) }?.let { inviteCode = it.groupValues[1] }
    }

    /** The address the last `browser` step found open. */
    var browsed: String? = null

    /** The page the last `browser` step loaded, when a stand-in serves its address. */
    var browsedPage: String? = null

    /** The Home Assistant on this machine, once given; its address is `{homeassistant}`. */
    private var homeAssistant: HomeAssistantStandIn? = null

    /** The last transfer code the screen showed, for `{transfer}`. */
    private var transferCode = ""

    /** The last team invite code the screen showed, for `{invite}`. */
    private var inviteCode = ""

    /**
     * The open photo picker hands back a JPEG it holds, or the camera the picture it took (a small solid image); a
     * picker of audio files hands back a WAV file it holds (a quarter second of a 440 Hz tone).
     */
    private fun answerPicture(activity: MainActivity, camera: Boolean) {
        val actions = if (camera) setOf(MediaStore.ACTION_IMAGE_CAPTURE) else setOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT)
        val pending = generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action in actions }
            ?: error(if (camera) "no camera open" else "no photo picker open")
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(if (camera) 0xFFE08A28.toInt() else 0xFF2EA05A.toInt()) }
        val data = if (camera) Intent().putExtra("data", picture) else {
            val audio = pending.intent.type.orEmpty().startsWith("audio/")
            val file = File(activity.filesDir, "picked-${System.nanoTime()}.${if (audio) "wav" else "jpg"}")
            if (audio) file.writeBytes(tone()) else file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Intent().setData(Uri.fromFile(file))
        }
        shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, data)
    }

    /** A quarter second of a 440 Hz tone: an 8 kHz, 16-bit mono WAV file. */
    private fun tone(): ByteArray {
        val samples = 2000
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { wav.putShort((8000 * sin(2 * PI * 440 * it / 8000)).toInt().toShort()) }
        return wav.array()
    }

    val users = mutableMapOf<String, Int>()
    private val parrots = mutableMapOf<String, Int>()
    /** The last `given online stand`'s terminal id, and the stand-in stand near the phone. */
    private var onlineStand = 0
    private var nearStand: StandBluetoothStandIn? = null
    private var lastRecord = 0

    /**
     * Sets the stand-ins up: `given user <phone> [password]`, `given parrot <phone> <name>`,
     * `given breeding <male> <female> <matingDate> [<key>=<value>…]` (its id is `{record}` in a later `notify`),
     * `given team <phone> <name>`, `given terminal <phone> <terminalType> <name>`, `given device <terminalType> <code>`, `given stand`,
     * `given update <versionCode> <versionName> <apkUrl> <note>|<note>…`, `given wechat` (WeChat is installed),
     * and the home's data and the phone's place (see the README's steps table).
     */
    private fun given(words: List<String>) {
        when (words[0]) {
            "user" -> users[words[1]] = cloud.addUser(words[1], password = words.getOrNull(2))
            "parrot" -> parrots[words[2]] = cloud.addParrot(users.getValue(words[1]), words[2], speciesName = words.getOrNull(3))
            "team" -> cloud.addTeam(users.getValue(words[1]), words[2])
            "admin" -> cloud.makeAdmin(users.getValue(words[1]))
            "announcement" -> cloud.addAnnouncement(words[1], words.drop(2).joinToString(" "))
            "reply" -> cloud.replyToLatestFeedback(words.drop(1).joinToString(" "))
            "breeding" -> lastRecord = cloud.addBreedingRecord(
                parrots.getValue(words[1]), parrots.getValue(words[2]), words[3],
                words.drop(4).associate { it.substringBefore('=') to it.substringAfter('=') },
            )
            "record" -> cloud.addRecord(parrots.getValue(words[2]), words[3], java.time.LocalDate.now().toString(),
                words.drop(4).associate { it.substringBefore('=') to it.substringAfter('=') })
            "expense", "income" -> cloud.addTransaction(users.getValue(words[1]), words[0], words[2].toDouble(), words[3])
            "message" -> cloud.addInboxMessage(users.getValue(words[1]), words[2], words.drop(3).joinToString(" "))
            "article" -> cloud.addWikiArticle(words[1], words.drop(2).joinToString(" "))
            "product" -> cloud.addShopProduct(words[1], words[2], words.getOrNull(3))
            "weather" -> cloud.setWeather(words[2].toDouble(), words[3].toDouble(), words[1], words[4].toDouble(), words[5].toInt())
            "location" -> {
                val app = ApplicationProvider.getApplicationContext<android.app.Application>()
                shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                val locations = shadowOf(app.getSystemService(LocationManager::class.java))
                listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER).forEach { provider ->
                    locations.setProviderEnabled(provider, true)
                    locations.simulateLocation(Location(provider).apply { latitude = words[1].toDouble(); longitude = words[2].toDouble() })
                }
            }
            "device" -> cloud.addDevice(words[1], words[2])
            "stand" -> nearStand = (if (words.getOrNull(1) == "bound") StandBluetoothStandIn(cloud.standHardware(onlineStand)) else StandBluetoothStandIn()).apply {
                onWifiConnected = { cloud.standOnWifi(it.hardwareSuffix, it.pairingCode, it.version) }
                advertise(ApplicationProvider.getApplicationContext())
            }
            "online" -> onlineStand = cloud.addOnlineStand(users.getValue(words[2]), words.drop(3).joinToString(" "))
            "plan" -> cloud.addStandPlan(words[1], words[2].toInt())
            "terminal" -> cloud.addTerminal(users.getValue(words[1]), words.drop(3).joinToString(" "), words[2])
            "update" -> cloud.setUpdateManifest(words[1].toLong(), words[2], words[3], words.drop(4).joinToString(" ").split('|'))
            "wechat" -> StartWeChat.install()
            "homeassistant" -> homeAssistant = HomeAssistantStandIn(words[1]).start()
            else -> error("unknown given: $words")
        }
    }

    /** The code of the SMS the phone got: this stand-in's answer shows it on the screen, else the phone's inbox has it. */
    private fun smsCode() = screenText().firstNotNullOfOrNull { Regex("开发验证码：(\\d+)").find(it)?.groupValues?.get(1) }
        ?: cloud.lastPhoneCode().orEmpty()

    /** The visible text of every window, one line per text, top to bottom. */
    fun screenText(): List<String> {
        if (scenario == null) return emptyList()
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) lines += "[${it.text}]" }
            node.children.forEach(::collect)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        return lines
    }

    fun printScreen() = println(screenText().joinToString("\n") { "  $it" })

    /** Lets the app work for a while, its background calls and its timers included (the main looper's too). */
    fun pause(millis: Long) {
        repeat((millis / 20).toInt()) {
            Thread.sleep(20)
            compose.mainClock.advanceTimeBy(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        compose.waitForIdle()
    }

    /** Saves the screen as target/start/<name>.png: the activity's window, then each dialog window centred over it, dimmed. */
    private fun shot(activity: ActivityScenario<MainActivity>, name: String) = activity.onActivity {
        val view = it.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = windows.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(windows) as List<View>
        roots.filter { root -> root !== view && root.isShown && root.width > 0 }.forEach { dialog ->
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((view.width - dialog.width) / 2f, (view.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        File(shots, "$name.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    }

    private val fieldPlaces = mutableMapOf<String, Int>()

    /** The text field whose placeholder or label reads [label]; once typed into, the field at the same place. */
    private fun field(label: String): SemanticsNodeInteraction {
        val fields = compose.onAllNodes(hasSetTextAction())
        val labelled = compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).fetchSemanticsNodes()
        if (labelled.isNotEmpty()) {
            fieldPlaces[label] = fields.fetchSemanticsNodes().indexOfFirst { it.id == labelled[0].id }
        }
        return fieldPlaces[label]?.let { fields[it] } ?: node(hasSetTextAction() and hasText(label, substring = true))
    }

    /** Waits up to five seconds for a node to show, as a user waits for a page; the first matcher that finds one wins. */
    /** Taps [target]; where the tab bar's add button, which stands out over the page, covers its centre, beside the button. */
    private fun tapBesideAddButton(target: SemanticsNodeInteraction) {
        val bounds = target.fetchSemanticsNode().boundsInRoot
        val add = compose.onAllNodes(hasContentDescription("添加记录")).fetchSemanticsNodes().firstOrNull()?.boundsInRoot
        if (add == null || add == bounds || !add.contains(bounds.center) || (bounds.left >= add.left && bounds.right <= add.right)) return run { target.performClick() }
        val x = if (add.left - bounds.left > bounds.right - add.right) (add.left - bounds.left) / 2 else bounds.width - (bounds.right - add.right) / 2
        target.performTouchInput { click(Offset(x, height / 2f)) }
    }

    private fun node(vararg matchers: SemanticsMatcher) = run {
        runCatching { compose.waitUntil(5_000) { matchers.any { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() } } }
            .onFailure { throw AssertionError("not on the screen: ${matchers.first().description}\n${screenText()}") }
        val matcher = matchers.first { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() }
        // An open dialog or menu covers the page: what it shows is tapped first; then what answers a tap (a card that
        // shows the text but takes no tap comes after).
        listOf(matcher and hasClickAction() and hasAnyAncestor(isDialog() or isPopup()), matcher and hasClickAction() and isEnabled(), matcher and hasClickAction(), matcher)
            .first { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() }.let { compose.onAllNodes(it)[0] }
    }

    override fun close() {
        scenario?.close()
        cloud.stop()
        homeAssistant?.stop()
    }
}
