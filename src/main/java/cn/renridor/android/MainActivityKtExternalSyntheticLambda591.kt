/*
 * Holds thirteen captured values and, once Compose calls it with a Composer and an Int, passes
 * every field and then those two to MainTabNavigationContent$lambda$591, returning whatever that
 * call returns.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

class MainActivityKtExternalSyntheticLambda591(@JvmField val content: Function2<*, *, *>, @JvmField val creator: RenriDorApiClient, @JvmField val accountService: AppUser, @JvmField val showServicePicker: MainTabSessionCache, @JvmField val showAccountEditor: Int, @JvmField val showAppSettings: AndroidSessionStore, @JvmField val onServiceMenuAction: Function1<*, *>, @JvmField val showServiceMenu: Function0<*>, @JvmField val operation: Function0<*>, @JvmField val showOwnership: Function0<*>, @JvmField val scope: Function0<*>, @JvmField val deletedRecordPayload: Int, @JvmField val onEditorClosed: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The first argument must be a Composer and the second a non-null Int, otherwise the cast
     * throws before any field is used.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? = `MainTabNavigationContent$lambda$591`(this.content, this.creator, this.accountService, this.showServicePicker, this.showAccountEditor, this.showAppSettings, this.onServiceMenuAction, this.showServiceMenu, this.operation, this.showOwnership, this.scope, this.deletedRecordPayload, this.onEditorClosed, obj as Composer, obj2 as Int)
}
