/*
 * Stands in for WeChat during Robolectric runs. install registers a package under WeChat's package
 * name carrying its signing certificate, so the OpenSDK inside the app finds WeChat present. reply
 * must come after the app has sent its sign-in request, whose state it copies into a SendAuth
 * response. The response goes out through MMessageActV2, Robolectric records the resulting intent
 * instead of launching it, and reply then builds WXEntryActivity with that intent so the app
 * handles the answer.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import cn.renridor.android.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays the WeChat app on the phone: installed with WeChat's signature, it takes the app's sign-in request and
 * answers it through the OpenSDK's own channel, as WeChat does, with an authorization code.
 */
object StartWeChat {
    /** WeChat's public signing certificate, which the OpenSDK checks an installed WeChat against. */
    private const val CERTIFICATE =
        "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836" +
        "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c" +
        "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603" +
        "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365" +
        "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433" +
        "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713" +
        "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043" +
        "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263" +
        "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a" +
        "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6" +
        "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba" +
        "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302" +
        "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458" +
        "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9" +
        "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914" +
        "99"

    fun install() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Only the package name, signature and application info are filled in; the shadow package
        // manager then reports this package as installed with that signature.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(CERTIFICATE))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** Answers the pending sign-in request with [code] (blank: the user cancels) and opens the app's WXEntryActivity with it. */
    fun reply(code: String) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val application = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Drains the application's started activities until it reaches one addressed to WeChat's
        // package; any others taken on the way are dropped. If none is found, the request is null
        // and the answer carries no state.
        val request = generateSequence { application.nextStartedActivity }
            .firstOrNull { it.component?.packageName == "com.tencent.mm" }
            ?.extras?.let { SendAuth.Req(it) }
        val response = SendAuth.Resp().apply {
            // A blank code answers as a cancelled sign-in; any other code answers as a success
            // carrying that code.
            errCode = if (code.isBlank()) BaseResp.ErrCode.ERR_USER_CANCEL else BaseResp.ErrCode.ERR_OK
            this.code = code
            state = request?.state
        }
        // The bundle is addressed to the app's own package and its WXEntryActivity class.
        MMessageActV2.send(context, MMessageActV2.Args().apply {
            targetPkgName = context.packageName
            targetClassName = "${context.packageName}.wxapi.WXEntryActivity"
            // WeChat marks what it sends with its token; the OpenSDK's channel adds the checksum.
            bundle = Bundle().also(response::toBundle).apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // Under Robolectric the started activity is only recorded, so the intent that send
        // produced is taken from the queue here, and the call fails loudly if none was started.
        val answer: Intent = checkNotNull(application.nextStartedActivity) { "WeChat sent no answer" }
        // setup creates, starts and resumes the activity with that intent, as the system would
        // when WeChat opened it.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
    }
}
