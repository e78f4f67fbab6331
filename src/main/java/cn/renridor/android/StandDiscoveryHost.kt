/*
 * Shows a bottom sheet offering to add a nearby stand found over Bluetooth LE, but only while the
 * inputs passed to `StandDiscoveryPolicy.mayScan` allow it, a contract is supplied and the
 * keyboard is hidden. A keyed effect runs a short low-power scan every two minutes, and the scan
 * callback fills the `nearby` state with the first acceptable advertiser. The composable renders
 * nothing until that state holds a candidate. Closing or confirming the sheet stores a
 * per-account, per-suffix timestamp that the callback reads as a cooldown. A second effect plays a
 * sound once the sheet is visible, throttled by its own `sound:` key.
 */
package cn.renridor.android

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StandDiscoveryHost(
  accountScope: String?,
  bluetoothOn: Boolean,
  locationOn: Boolean,
  permissionsGranted: Boolean,
  appVisible: Boolean,
  contract: StandDiscoveryContract? = null,
  knownBoundSuffixes: Set<String>,
  onAdd: (NearbyStand) -> Unit,
) {
  val context = LocalContext.current
  // Null when the context is not a LifecycleOwner; the sound effect then returns early.
  val host = context as? LifecycleOwner
  val lifecycle = host?.lifecycle
  val app = context.applicationContext
  val view = LocalView.current
  // A non-zero bottom inset means the keyboard is showing; because this feeds `enabled`, opening
  // the keyboard stops scanning and hides the sheet.
  val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
  // One store holds both the dismissal timestamps and the `sound:`-prefixed timestamps.
  val preferences = remember(app) {
    app.getSharedPreferences(
      "stand-discovery-dismissal-v1",
      Context.MODE_PRIVATE,
    )
  }
  // Keyed on the account, so switching accounts drops any pending candidate.
  val nearby = remember(accountScope) { mutableStateOf<NearbyStand?>(null) }
  // The scan callback outlives the composition that created it; reading through this state gives
  // it the current set rather than a captured one.
  val latestKnown = rememberUpdatedState(knownBoundSuffixes)
  val enabled = StandDiscoveryPolicy.mayScan(
    loggedIn = accountScope != null,
    foreground = appVisible,
    idle = true,
    permitted = permissionsGranted && bluetoothOn && locationOn,
    exclusive = false,
  ) && contract != null && !imeVisible
  // Lets the scan callback and the sound guard see the latest `enabled` value without restarting
  // the effect.
  val activeState = rememberUpdatedState(enabled)

  // A change to any key cancels the running loop, and cancellation during a delay still runs the
  // finally block that stops the scan.
  LaunchedEffect(enabled, accountScope, contract) {
    // Clearing the candidate makes the early return below remove the sheet.
    if (!enabled) {
      nearby.value = null
      return@LaunchedEffect
    }
    val scope = accountScope ?: return@LaunchedEffect
    val discovery = contract ?: return@LaunchedEffect
    val service = discovery.service
    // A 2 s wait before the first scan, so a brief flip to enabled does not start one.
    delay(2_000)
    while (true) {
      // The manager and scanner are looked up again on each cycle because Bluetooth can be toggled
      // between cycles; runCatching turns a throwing scanner lookup into null.
      val manager = app.getSystemService(Context.BLUETOOTH_SERVICE)
        as? BluetoothManager
      val adapter = manager?.adapter
      val scanner = runCatching {
        adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
      }.getOrNull()
      // No scan runs while a candidate is pending or the window lacks focus; the next chance comes
      // 120 s later.
      if (scanner != null && nearby.value == null && view.hasWindowFocus()) {
        // Cleared in finally so that results delivered after stopScan are ignored.
        var active = true
        val callback = object : android.bluetooth.le.ScanCallback() {
          override fun onScanResult(
            callbackType: Int,
            result: android.bluetooth.le.ScanResult,
          ) {
            if (!active || !activeState.value || !view.hasWindowFocus()) return
            val record = result.scanRecord ?: return
            // Computed before the name checks and passed to mayPresent as `explicitlyAddable`.
            val payloadMatches = discovery.matchesAdvertisement(
              services = record.serviceUuids?.map { it.uuid },
              payload = record.getServiceData(ParcelUuid(service)),
            )
            val advertised = record.deviceName ?: return
            // For example, "PKStand-1A2B3C4D" becomes "1a2b3c4d" and passes the regex;
            // "PKStand-1a2b" fails because exactly eight hex digits are required.
            val suffix = advertised
              .removePrefix("PKStand-")
              .lowercase(Locale.ROOT)
            // The prefix test is needed because removePrefix returns names without the prefix
            // unchanged.
            if (
              !advertised.startsWith("PKStand-") ||
              !Regex("[0-9a-f]{8}").matches(suffix)
            ) return
            val key = StandDiscoveryPolicy.cooldownKey(scope, suffix)
            // The contains check separates a stand that was never dismissed (null) from a stored
            // timestamp.
            val lastSeen = if (preferences.contains(key)) {
              preferences.getLong(key, 0L)
            } else {
              null
            }
            // Matches by suffix. A known entry such as "x-1A2B3C4D" lowercases to end with
            // "1a2b3c4d" and counts as bound.
            val alreadyBound = latestKnown.value.any {
              it.lowercase(Locale.ROOT).endsWith(suffix)
            }
            // Several results can arrive in one window; the null check keeps the first accepted
            // one.
            if (
              nearby.value == null &&
              StandDiscoveryPolicy.mayPresent(
                explicitlyAddable = payloadMatches,
                alreadyBound = alreadyBound,
                dismissedAt = lastSeen,
                now = System.currentTimeMillis(),
              )
            ) nearby.value = NearbyStand(result.device, advertised, result.rssi)
          }
        }
        // A SecurityException or IllegalStateException ends this cycle quietly, and the loop
        // retries after the 120 s delay.
        try {
          // MARKER_V1 and CANDIDATE_V1 filter only on the service UUID; SERVICE_DATA also requires
          // the service data to begin with the version byte followed by 1.
          val filter = when (discovery.encoding) {
            StandDiscoveryEncoding.MARKER_V1,
            StandDiscoveryEncoding.CANDIDATE_V1 -> ScanFilter.Builder()
              .setServiceUuid(ParcelUuid(service))
              .build()
            StandDiscoveryEncoding.SERVICE_DATA -> ScanFilter.Builder()
              .setServiceData(
                ParcelUuid(service),
                byteArrayOf(discovery.version, 1),
              )
              .build()
          }
          scanner.startScan(
            listOf(filter),
            ScanSettings.Builder()
              .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(),
            callback,
          )
          // The scan lasts for the contract's window and is then stopped in finally.
          delay(discovery.scanWindowMillis)
        } catch (_: SecurityException) {
        } catch (_: IllegalStateException) {
        } finally {
          active = false
          // stopScan may throw if Bluetooth went off during the window, so its failure is ignored.
          runCatching { scanner.stopScan(callback) }
        }
      }
      // Waits 120 s between cycles whether or not a scan ran.
      delay(120_000)
    }
  }

  // Emits no UI unless scanning is enabled and a candidate exists.
  val candidate = if (enabled) nearby.value ?: return else return
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  // Writes the same key the scan callback reads, so this stand is withheld until mayPresent allows
  // it again. Both the close path and the confirm path use this function.
  fun dismiss() {
    if (accountScope != null) {
      preferences.edit()
        .putLong(
          StandDiscoveryPolicy.cooldownKey(
            accountScope,
            candidate.name.removePrefix("PKStand-").lowercase(Locale.ROOT),
          ),
          System.currentTimeMillis(),
        ).apply()
    }
    nearby.value = null
  }

  // Keyed by device address, so a different candidate can trigger the sound again.
  LaunchedEffect(candidate.device.address, accountScope, enabled) {
    snapshotFlow { sheetState.isVisible }.first { it }
    // Wait one frame after the sheet becomes visible.
    withFrameNanos { }
    val scope = accountScope ?: return@LaunchedEffect
    val suffix = candidate.name.removePrefix("PKStand-").lowercase(Locale.ROOT)
    // The `sound:` prefix keeps this throttle separate from the dismissal cooldown for the same
    // stand.
    val key = "sound:${StandDiscoveryPolicy.cooldownKey(scope, suffix)}"
    val now = System.currentTimeMillis()
    val last = if (preferences.contains(key)) preferences.getLong(key, 0L) else null
    // Reuses mayPresent with addable true and not bound, so the last sound time acts as a
    // cooldown.
    if (!activeState.value ||
      !StandDiscoveryPolicy.mayPresent(true, false, last, now)
    ) return@LaunchedEffect
    val lifecycleState = lifecycle?.currentState ?: return@LaunchedEffect
    if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
    // Recorded before playback, so a relaunch inside the cooldown will not replay the sound.
    preferences.edit().putLong(key, now).apply()
    // Passes a predicate that is true only while discovery is still enabled and the lifecycle is
    // at least RESUMED.
    playStandDiscoverySound(app) {
      activeState.value && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }
  }
  val configuration = LocalConfiguration.current

  ModalBottomSheet(
    onDismissRequest = ::dismiss,
    sheetState = sheetState,
    containerColor = Color(0xFFF7FBF8),
    contentColor = Color(0xFF123D32),
  ) {
    // Height is capped by screen height and font scale; content beyond the cap scrolls.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .heightIn(
          max = standDiscoverySheetHeight(
            configuration.screenHeightDp,
            configuration.fontScale,
            expanded = false,
          ).dp,
        )
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 24.dp)
        .padding(bottom = 24.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Surface(
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
      ) {}
      Text("附近发现智能站架", style = MaterialTheme.typography.titleLarge)
      Text(
        "尾号 ${nearbyStandSuffix(candidate.name)}",
        style = MaterialTheme.typography.bodyMedium,
      )
      Text(
        "请核对设备尾号，连接后确认是否可以添加。",
        style = MaterialTheme.typography.bodyMedium,
      )
      // dismiss runs first, so the cooldown is stored and the sheet cleared before the caller
      // receives the candidate.
      Button(
        onClick = {
          dismiss()
          onAdd(candidate)
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
          containerColor = Color(0xFF047857),
          contentColor = Color.White,
        ),
      ) { Text("连接确认") }
    }
  }
}
