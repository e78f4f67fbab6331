/*
 * Hosts the update UI by collecting two observable values of AndroidAppUpdates. A non-null release
 * shows a dialog, and a non-null message shows a toast. Each value is handled here and then reset:
 * the message after its toast, and the release by either button.
 */
package cn.renridor.android

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Runs the automatic update check once, then shows a found release in a dialog and any message of
 * a manual check as a toast.
 */
@Composable
internal fun AndroidAppUpdateHost() {
    val context = LocalContext.current
    // Keyed on Unit, the automatic check starts on the first composition only and not on
    // recompositions.
    LaunchedEffect(Unit) {
        AndroidAppUpdates.check(context.applicationContext, manual = false)
    }
    val release by AndroidAppUpdates.release.collectAsState()
    val message by AndroidAppUpdates.message.collectAsState()
    message?.let {
        // Keyed on the text, so each new message shows once; resetting it to null lets the same
        // text toast again later.
        LaunchedEffect(it) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            AndroidAppUpdates.message.value = null
        }
    }
    release?.let { update ->
        AlertDialog(
            onDismissRequest = { AndroidAppUpdates.dismiss(context) },
            title = { Text("发现新版本 ${update.versionName}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each note becomes its own bulleted line, and an empty list leaves the body
                    // blank.
                    update.notes.forEach { Text("• $it") }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    AndroidAppUpdates.release.value = null
                    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl))) }
                }) { Text("立即更新") }
            },
            dismissButton = {
                TextButton(onClick = { AndroidAppUpdates.dismiss(context) }) { Text("稍后") }
            },
        )
    }
}
