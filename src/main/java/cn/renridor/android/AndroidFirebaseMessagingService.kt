/*
 * Forwards every refreshed push token to AndroidPushRegistrar for the current session.
 */
package cn.renridor.android

import com.google.firebase.messaging.FirebaseMessagingService

class AndroidFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = AndroidPushRegistrar.registerCurrentSession(this, token)
}
