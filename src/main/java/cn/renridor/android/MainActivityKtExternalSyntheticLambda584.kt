/*
 * Keeps thirteen captured values and, when called as a two-argument function, hands them all to
 * MainTabNavigationContent$lambda$584 along with a Composer and an Int. Compose passes that
 * Composer and Int pair when it runs a composable content lambda.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

class MainActivityKtExternalSyntheticLambda584(@JvmField val content: Function2<*, *, *>, @JvmField val creator: RenriDorApiClient, @JvmField val accountService: AppUser, @JvmField val showServicePicker: MainTabSessionCache, @JvmField val showAccountEditor: Int, @JvmField val showAppSettings: AndroidSessionStore, @JvmField val onServiceMenuAction: Function1<*, *>, @JvmField val showServiceMenu: Function0<*>, @JvmField val operation: Function0<*>, @JvmField val showOwnership: Function0<*>, @JvmField val scope: Function0<*>, @JvmField val deletedRecordPayload: Int, @JvmField val onEditorClosed: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Arguments follow the fields in declaration order. A null or wrongly typed argument makes its
     * cast throw before the target runs.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? = `MainTabNavigationContent$lambda$584`(this.content, this.creator, this.accountService, this.showServicePicker, this.showAccountEditor, this.showAppSettings, this.onServiceMenuAction, this.showServiceMenu, this.operation, this.showOwnership, this.scope, this.deletedRecordPayload, this.onEditorClosed, obj as Composer, obj2 as Int)
}
