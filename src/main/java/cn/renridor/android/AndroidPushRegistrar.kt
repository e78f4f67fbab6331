/*
 * Registers this device's Firebase Cloud Messaging token with the backend for a signed-in user,
 * doing the work in coroutines on the IO dispatcher. One path fetches the token from
 * FirebaseMessaging after checking for a FirebaseApp. The other takes a supplied token plus the
 * user stored in the session. Both paths end in registerToken, which remembers the last
 * successfully registered token and user id in private shared preferences and skips the call when
 * both match.
 */
package cn.renridor.android

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AndroidPushRegistrar {
    private const val PREFS_NAME = "renridor_push_registration"

    fun registerForUser(context: Context, apiClient: RenriDorApiClient, user: AppUser) {
        // The coroutine is not tied to any lifecycle, and its outcome is never reported back to
        // the caller.
        CoroutineScope(Dispatchers.IO).launch {
            registerForUserSuspend(context.applicationContext, apiClient, user)
        }
    }

    fun registerCurrentSession(context: Context, token: String) {
        val appContext = context.applicationContext
        // With no stored user this returns at once, so the token is not registered.
        val user = AndroidSessionStore(appContext).loadUser() ?: return
        CoroutineScope(Dispatchers.IO).launch {
            registerToken(
                context = appContext,
                apiClient = RenriDorApiClient(sessionStorage = AndroidSessionStore(appContext)),
                user = user,
                token = token
            )
        }
    }

    internal suspend fun registerForUserSuspend(context: Context, apiClient: RenriDorApiClient, user: AppUser) {
        if (!ensureFirebaseApp(context)) return
        // Any exception while fetching the token becomes null, and a null or blank token ends the
        // call without contacting the backend.
        val token = runCatching {
            awaitToken(FirebaseMessaging.getInstance().token)
        }.getOrNull()

        if (token.isNullOrBlank()) {
            return
        }

        registerToken(context, apiClient, user, token)
    }

    internal suspend fun registerToken(
        context: Context,
        apiClient: RenriDorApiClient,
        user: AppUser,
        token: String
    ) {
        // The default -1 lets a missing user id fail the match unless the user id itself is -1.
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Skip when this token is already registered for the same user.
        if (
            preferences.getString(KEY_LAST_TOKEN, null) == token &&
            preferences.getInt(KEY_LAST_USER_ID, -1) == user.id
        ) {
            return
        }

        // Exceptions from the request are swallowed; preferences then stay unchanged, so a later
        // call with the same token and user retries.
        val registered = runCatching {
            apiClient.registerPushDevice(
                token = token,
                platform = "android",
                packageName = context.packageName,
                environment = "production",
                compatibilityHeaders = CompatibilityHeaders.from(user)
            )
        }.isSuccess

        if (registered) {
            preferences
                .edit()
                .putString(KEY_LAST_TOKEN, token)
                .putInt(KEY_LAST_USER_ID, user.id)
                .apply()
        }
    }

    /**
     * Returns true straight away when a FirebaseApp is already registered for this context; the
     * check and any initialization run on the main dispatcher.
     */
    private suspend fun ensureFirebaseApp(context: Context): Boolean = withContext(Dispatchers.Main) {
        if (FirebaseApp.getApps(context).isNotEmpty()) return@withContext true

        val applicationId = "".trim()
        val apiKey = "".trim()
        val projectId = "".trim()
        if (applicationId.isEmpty() || apiKey.isEmpty() || projectId.isEmpty()) return@withContext false

        val options = FirebaseOptions.Builder()
            .setApplicationId(applicationId)
            .setApiKey(apiKey)
            .setProjectId(projectId)
            .apply {
                "".trim().takeIf { it.isNotEmpty() }?.let(::setGcmSenderId)
            }
            .build()

        FirebaseApp.initializeApp(context, options)
        true
    }

    /**
     * Resumes with the result only when the task succeeded, otherwise with null; suspendCoroutine
     * is not cancellable, so a cancelled caller still waits for the listener.
     */
    private suspend fun awaitToken(task: Task<String>): String? = suspendCoroutine { continuation ->
        task.addOnCompleteListener { completedTask ->
            continuation.resume(if (completedTask.isSuccessful) completedTask.result else null)
        }
    }

    /**
     * Preference keys for the pair compared and written in registerToken.
     */
    private const val KEY_LAST_TOKEN = "last_token"
    private const val KEY_LAST_USER_ID = "last_user_id"
}
