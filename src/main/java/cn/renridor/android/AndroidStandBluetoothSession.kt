/*
 * Keeps one managed smart-stand Bluetooth client for the signed-in account and decides when it may
 * preconnect on its own. Account changes, foreground state, exclusive owners and observed binding
 * lists all lead to validateAndConnect. It fetches the account's terminal bindings, picks a target
 * from those bindings, the remembered choice and any explicit detail choice, then preconnects once
 * no other connection holds the stand. Each cancelWork advances a generation counter, and that
 * plus the accountScope snapshots make running coroutines drop stale results. Each managed
 * client's gate lambda checks the same conditions again when the client is used.
 */
package cn.renridor.android

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class AndroidStandBluetoothSession(
  context: Context,
  private val api: RenriDorApiClient,
  private val scope: CoroutineScope,
) {
  private val context = context.applicationContext
  private val preferences = this.context.getSharedPreferences("stand-preconnection", Context.MODE_PRIVATE)
  private val generation = StandAutoConnectGeneration()
  private val exclusiveOwners = linkedSetOf<String>()
  private val retainedOwners = linkedSetOf<String>()
  private var client: AndroidDeviceBluetooth? = null
  private var target: StandAutoConnectTarget? = null
  private var verifiedTarget: StandAutoConnectTarget? = null
  private var explicitTarget: StandAutoConnectTarget? = null
  private var user: AppUser? = null
  private var accountScope: String? = null
  private var foreground = false
  private var validation: Job? = null

  /**
   * The remembered stand is stored per stream URL, user id, mode and team, so switching mode or
   * team reads a different entry.
   */
  private fun rememberedKey(user: AppUser): String = listOf(
    api.deviceStreamUrl("terminals"),
    user.id,
    user.userMode,
    user.currentTeamId,
  ).joinToString("|")

  /**
   * A different scope or user id tears down the client, targets and owners before any
   * revalidation; the same account only refreshes the stored user object.
   */
  fun updateAccount(next: AppUser?) {
    val nextAccount = next?.let(api::deviceListScope)
    if (nextAccount != accountScope || next?.id != user?.id) {
      cancelWork()
      client?.close()
      client = null
      target = null
      verifiedTarget = null
      explicitTarget = null
      exclusiveOwners.clear()
      retainedOwners.clear()
      user = next
      accountScope = nextAccount
      if (foreground && accountScope != null) validateAndConnect()
    } else {
      user = next
    }
  }

  /**
   * Going to the background clears verification, so the managed client's gate returns false before
   * it is asked to finish weighing or close.
   */
  fun setForeground(value: Boolean) {
    if (foreground == value) return
    foreground = value
    cancelWork()
    if (value) {
      validateAndConnect()
    } else {
      verifiedTarget = null
      client?.finishWeighingOrClose()
    }
  }

  private fun cancelWork() {
    // Advancing first makes every generation check in a running coroutine fail, even if the
    // coroutine ignores the cancel.
    generation.advance()
    validation?.cancel()
    validation = null
  }

  /**
   * A null scope never counts as current, even if the user also maps to null.
   */
  private fun currentAccount(): Boolean = user?.let(api::deviceListScope) == accountScope && accountScope != null
  /**
   * Before Android 12, scanning needs fine location plus an enabled GPS or network provider; from
   * Android 12 on it needs the two Bluetooth permissions. Any failure while reading a system
   * service counts as not ready.
   */
  private fun permitted(): Boolean {
    val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
      listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    val permissionsGranted = required.all {
      ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    val locationHelperReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
      ((context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let {
        runCatching { it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER) }.getOrDefault(false)
      } ?: false)
    val bluetoothEnabled = runCatching {
      (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
    }.getOrDefault(false)
    return permissionsGranted && locationHelperReady && bluetoothEnabled
  }

  fun clientFor(next: AppUser, device: JSONObject): AndroidDeviceBluetooth {
    val nextTarget = StandAutoConnectTarget.fromDevice(device)
    // A user with a scope goes through updateAccount first, so a new account resets state before
    // the target is compared.
    if (api.deviceListScope(next) != null) updateAccount(next)
    return if (nextTarget != null && next.id == user?.id && currentAccount()) {
      clientFor(nextTarget, next)
    } else {
      // A device that gives no target, or that belongs to another account, gets a standalone
      // client whose gate always returns false.
      AndroidDeviceBluetooth(context, api, next.id, device.optInt("id"), "smart_stand", scope, device.optString("hardwareId")) { false }
    }
  }

  private fun clientFor(identity: StandAutoConnectTarget, account: AppUser): AndroidDeviceBluetooth {
    // The same target reuses the live client; any other target closes it and builds a new one.
    client?.let { if (target == identity) return it }
    cancelWork()
    client?.close()
    target = identity
    // A new client stays gated until validateAndConnect confirms its target against the fetched
    // bindings.
    verifiedTarget = null
    val accountSnapshot = accountScope
    // lateinit lets the gate compare against its own instance, so a replaced client's gate turns
    // false for good.
    lateinit var created: AndroidDeviceBluetooth
    created = AndroidDeviceBluetooth(
      context,
      api,
      account.id,
      identity.id,
      "smart_stand",
      scope,
      identity.hardware,
      automation = true,
    ) {
      client === created && target == identity && verifiedTarget == identity &&
        accountScope == accountSnapshot && foreground && (exclusiveOwners.isEmpty() || exclusiveOwners == retainedOwners) &&
        currentAccount() && permitted()
    }
    client = created
    return created
  }

  fun enterDetail(next: AppUser, device: JSONObject, detailClient: AndroidDeviceBluetooth) {
    val detail = StandAutoConnectTarget.fromDevice(device) ?: return
    // The explicit choice is taken only when the detail screen holds the managed client for the
    // same target and account.
    if (client !== detailClient || next.id != user?.id || target != detail || !currentAccount()) return
    cancelWork()
    explicitTarget = detail
    preferences.edit().putString(rememberedKey(next), detail.toJson()).apply()
    validateAndConnect()
  }

  /**
   * Gives back the managed client only for this exact id and hardware once it is verified and
   * reusable; otherwise null.
   */
  fun readyForWeighing(next: AppUser, id: Int, hardware: String): AndroidDeviceBluetooth? = client.takeIf {
    next.id == user?.id && currentAccount() && foreground && permitted() && target?.id == id &&
      target?.hardware == hardware && verifiedTarget == target && it?.canReuseForWeighing() == true
  }

  fun stopPreconnectionForNetwork() {
    cancelWork()
    client?.stopIdlePreconnection()
  }

  fun enterDevices() = validateAndConnect()
  fun setExclusive(owner: String, exclusive: Boolean, keepConnection: Boolean = false) {
    // Example: A exclusive with keepConnection gives {A} and {A}, so the client stays open. B
    // joining without it gives {A,B} against {A}, so the client closes.
    if (exclusive && keepConnection) retainedOwners.add(owner) else retainedOwners.remove(owner)
    // Adding an owner that is already present, or removing one that is absent, changes nothing and
    // returns early.
    if (if (exclusive) !exclusiveOwners.add(owner) else !exclusiveOwners.remove(owner)) return
    cancelWork()
    if (exclusiveOwners.isNotEmpty()) {
      if (exclusiveOwners != retainedOwners) client?.close()
    } else validateAndConnect()
  }

  fun observedBindings(next: AppUser, rows: List<JSONObject>) {
    if (next.id != user?.id || !currentAccount()) return
    val bound = target ?: return
    val bindings = rows.mapNotNull(StandAutoConnectTarget.Companion::fromDevice)
    // A target missing from the observed rows loses verification and its connection.
    if (bindings.none { it == bound }) {
      cancelWork()
      verifiedTarget = null
      client?.close()
    }
  }

  private fun validateAndConnect() {
    val account = user ?: return
    if (!foreground || exclusiveOwners.isNotEmpty() || !currentAccount() || !permitted()) return
    cancelWork()
    val confirmationGeneration = generation.current()
    val accountSnapshot = accountScope
    val explicitSnapshot = explicitTarget
    validation = scope.launch {
      try {
        val response = api.deviceRequest("terminals", account.id)
        val bindings = objects(response, "_array").mapNotNull(StandAutoConnectTarget.Companion::fromDevice)
        // The network call can outlast a cancel or an account switch, so its result is dropped
        // when the generation or the scope no longer matches.
        if (!generation.accepts(confirmationGeneration) || !foreground ||
          !currentAccount() || accountSnapshot != accountScope) return@launch
        val remembered = preferences.getString(rememberedKey(account), null)
          ?.let { runCatching { StandAutoConnectTarget.fromIdentity(JSONObject(it)) }.getOrNull() }
        val next = selectStandAutoConnectTarget(bindings, remembered, explicitSnapshot)
        if (next == null) {
          verifiedTarget = null
          client?.close()
          return@launch
        }
        // Clearing this first means the cancelWork inside clientFor advances the generation
        // without cancelling this job. That is why connectionGeneration is read afterwards.
        validation = null
        val bluetooth = clientFor(next, account)
        verifiedTarget = next
        preferences.edit().putString(rememberedKey(account), next.toJson()).apply()
        val connectionGeneration = generation.current()
        // Wait while another client still holds the stand.
        var attempts = 0
        // The loop waits up to 220 polls of 100 ms, about 22 seconds, and leaves early on a new
        // generation or on backgrounding.
        while (AndroidDeviceBluetooth.hasOtherConnection(account.id, next.id, bluetooth) && attempts++ < 220) {
          delay(100)
          if (!generation.accepts(connectionGeneration) || !foreground) return@launch
        }
        // Every condition is checked again because any of them can change during the wait.
        if (generation.accepts(connectionGeneration) && foreground && exclusiveOwners.isEmpty() &&
          currentAccount() && permitted() &&
          !AndroidDeviceBluetooth.hasOtherConnection(account.id, next.id, bluetooth)
        ) {
          bluetooth.preconnect()
        }
      } catch (error: Exception) {
        // Cancellation is rethrown so that coroutine cancellation still propagates.
        if (error is CancellationException) throw error
        // Other failures leave the current connection untouched.
      } finally {
        // The field is cleared only while it still points to this job, so a newer validation keeps
        // its handle.
        if (validation === coroutineContext[Job]) validation = null
      }
    }
  }

  /**
   * Passive discovery runs only while nothing else is using the radio: no validation job, and no
   * client connecting or scanning.
   */
  internal fun passiveDiscoveryPermitted(): Boolean = foreground &&
    currentAccount() &&
    permitted() &&
    exclusiveOwners.isEmpty() &&
    validation == null &&
    client?.connecting != true &&
    client?.scanning != true

  fun close() {
    // foreground is cleared first, so any gate that is checked during the teardown already fails.
    foreground = false
    cancelWork()
    client?.close()
    client = null
    target = null
    verifiedTarget = null
    explicitTarget = null
    user = null
    accountScope = null
    exclusiveOwners.clear()
    retainedOwners.clear()
  }
}

/**
 * Holds null when no session is provided to the composition.
 */
val LocalStandBluetoothSession = staticCompositionLocalOf<AndroidStandBluetoothSession?> { null }
