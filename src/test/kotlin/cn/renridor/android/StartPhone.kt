package cn.renridor.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import cn.renridor.stubs.CloudStandIn
import java.io.File

/**
 * The phone and its user for the start and the tests: starts the stand-ins, points the app at them, launches
 * MainActivity and performs one step at a time (see the README's steps format).
 */
class StartPhone(private val compose: ComposeTestRule) : AutoCloseable {
    val cloud = CloudStandIn().also { it.start() }
    private var scenario: ActivityScenario<MainActivity>? = null
    private val shots = File("target/start").apply { mkdirs() }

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
            "tap" -> node(hasText(rest, substring = true)).performClick()
            "type" -> {
                val label = rest.substringBefore('=').trim()
                val value = rest.substringAfter('=').trim().replace("{sms}", smsCode())
                node(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)
            }
            "scroll" -> compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(rest, substring = true))
            "back" -> activity.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            "wait" -> pause(rest.toLong())
            "notify" -> activity.onActivity {
                val intent = Intent(it, MainActivity::class.java)
                rest.split(' ').filter { pair -> '=' in pair }.forEach { pair ->
                    intent.putExtra(pair.substringBefore('='), pair.substringAfter('='))
                }
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
            }
            "wechat" -> StartWeChat.reply(if (rest == "cancel") "" else cloud.issueWeChatCode())
            "restart" -> {
                activity.close()
                scenario = ActivityScenario.launch(MainActivity::class.java)
            }
            "shot" -> activity.onActivity {
                val view = it.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File(shots, "$rest.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            }
            else -> error("unknown step: $step")
        }
        compose.waitForIdle()
    }

    private val users = mutableMapOf<String, Int>()

    /**
     * Sets the stand-ins up: `given user <phone> [password]`, `given parrot <phone> <name>`,
     * `given update <versionCode> <versionName> <apkUrl> <note>|<note>…`, `given wechat` (WeChat is installed).
     */
    private fun given(words: List<String>) {
        when (words[0]) {
            "user" -> users[words[1]] = cloud.addUser(words[1], password = words.getOrNull(2))
            "parrot" -> cloud.addParrot(users.getValue(words[1]), words[2])
            "update" -> cloud.setUpdateManifest(words[1].toLong(), words[2], words[3], words.drop(4).joinToString(" ").split('|'))
            "wechat" -> StartWeChat.install()
            else -> error("unknown given: $words")
        }
    }

    /** The code of the SMS the phone got: this stand-in's answer shows it on the screen. */
    private fun smsCode() = screenText().firstNotNullOfOrNull { Regex("开发验证码：(\\d+)").find(it)?.groupValues?.get(1) }.orEmpty()

    /** The visible text of every window, one line per text, top to bottom. */
    fun screenText(): List<String> {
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

    /** Lets the app work for a while, its background calls included. */
    fun pause(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    /** Waits up to five seconds for a node to show, as a user waits for a page. */
    private fun node(matcher: SemanticsMatcher) = run {
        val clickable = matcher and hasClickAction()
        compose.waitUntil(5_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        if (compose.onAllNodes(clickable).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodes(clickable)[0]
        else compose.onAllNodes(matcher)[0]
    }

    override fun close() {
        scenario?.close()
        cloud.stop()
    }
}
