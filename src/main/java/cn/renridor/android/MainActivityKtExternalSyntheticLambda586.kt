/*
 * Stores thirteen values fixed at construction and works as a two-argument function that forwards
 * them, plus a Composer and an Int, to MainTabNavigationContent$lambda$586. Compose calls a
 * composable content lambda with that Composer and Int pair.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

class MainActivityKtExternalSyntheticLambda586(@JvmField val content: Function2<*, *, *>, @JvmField val creator: RenriDorApiClient, @JvmField val accountService: AppUser, @JvmField val showServicePicker: MainTabSessionCache, @JvmField val showAccountEditor: Int, @JvmField val showAppSettings: AndroidSessionStore, @JvmField val onServiceMenuAction: Function1<*, *>, @JvmField val showServiceMenu: Function0<*>, @JvmField val operation: Function0<*>, @JvmField val showOwnership: Function0<*>, @JvmField val scope: Function0<*>, @JvmField val deletedRecordPayload: Int, @JvmField val onEditorClosed: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Each field is passed by position, so reordering fields or target parameters shifts values
     * silently. A null or wrongly typed argument makes its cast throw first.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? = `MainTabNavigationContent$lambda$586`(this.content, this.creator, this.accountService, this.showServicePicker, this.showAccountEditor, this.showAppSettings, this.onServiceMenuAction, this.showServiceMenu, this.operation, this.showOwnership, this.scope, this.deletedRecordPayload, this.onEditorClosed, obj as Composer, obj2 as Int)
}
