/*
 * Captures a Context, a coroutine scope, three MutableState holders, an API client, a user and a
 * one-argument callback. When called with a Uri, which may be null, it passes all of them and that
 * Uri unchanged to MarkdownOutlinedTextField$lambda$739.
 */
package cn.renridor.android

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda739(@JvmField val context: Context, @JvmField val scope: CoroutineScope, @JvmField val activity: MutableState<*>, @JvmField val receiver: MutableState<*>, @JvmField val error: RenriDorApiClient, @JvmField val async: AppUser, @JvmField val session: MutableState<*>, @JvmField val deferred: Function1<*, *>) : Function1<Uri?, Any?> {
    override fun invoke(uri: Uri?): Any? = `MarkdownOutlinedTextField$lambda$739`(this.context, this.scope, this.activity, this.receiver, this.error, this.async, this.session, this.deferred, uri)
}
