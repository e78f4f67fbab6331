/*
 * Scans for nearby Wi-Fi and exposes the results, the connected network name, a busy flag and a
 * user message as Compose state. scan() checks the location permission, Wi-Fi and location
 * services, and reads the cached results once. It then registers a receiver for the scan-results
 * broadcast and starts a scan, with a 12-second timeout on the main looper. The broadcast, the
 * timeout, a refused start or an exception each call stop(), which removes the timeout and the
 * receiver and clears the busy flag. denied() empties the results when permission or location is
 * missing.
 */
package cn.renridor.android

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat

internal class HomeWifiScanner(context: Context) {
    private val app = context.applicationContext
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null
    private var timeout: Runnable? = null
    /**
     * Changed only by read() and denied(); the UI observes it but cannot write it.
     */
    var networks by mutableStateOf<List<HomeWifiNetwork>>(emptyList()); private set
    var current by mutableStateOf(""); private set
    var scanning by mutableStateOf(false); private set
    var message by mutableStateOf(""); private set
    /**
     * Checks only fine location, which scan() requires before it touches any Wi-Fi data.
     */
    fun permitted() = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Clears both the list and the connected name, so no stale networks stay selectable after
     * permission or location is lost.
     */
    fun denied() {
        networks = emptyList(); current = ""; message = "允许位置权限并开启定位后，可直接选择附近 Wi-Fi；也可以手动输入。"
    }

    /**
     * Throws SecurityException instead of returning when permission is revoked, so each caller can
     * map that case to denied().
     */
    private fun read() {
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Wi-Fi scan permission was revoked")
        }
        val connection = wifi.connectionInfo
        // Strips the surrounding quotes from the SSID, and turns the placeholder "<unknown ssid>"
        // into an empty name.
        current = connection.ssid.orEmpty().removeSurrounding("\"").takeIf { it != "<unknown ssid>" }.orEmpty()
        // Scan results older than two minutes (timestamps are in microseconds) are dropped
        val age = 120_000_000L
        val scanned = wifi.scanResults.filter {
            // elapsedRealtime is in milliseconds, so it is multiplied by 1000 to match the
            // microsecond timestamp. A result 90 s old gives 90,000,000 and is kept, while a
            // negative age is dropped.
            val resultAge = SystemClock.elapsedRealtime() * 1000 - it.timestamp
            resultAge in 0..age
        }.map { HomeWifiNetwork(it.SSID, it.level, it.frequency, it.capabilities.orEmpty()) }
        // A connected 2.4 GHz network missing from the scan is added, unless it shows up as an EAP network
        val connected = if (connection.frequency in 2400..2500 && scanned.none {
            it.ssid == current && it.capabilities.contains("EAP", true)
        }) listOf(HomeWifiNetwork(current, connection.rssi, connection.frequency)) else emptyList()
        // The combined list and the current name are passed together, so homeWifiChoices builds
        // the list that is shown.
        networks = homeWifiChoices(scanned + connected, current)
    }

    fun scan() {
        // Ignores repeated taps while a scan is pending, so a second receiver is never registered.
        if (scanning) return
        // Tears down any leftover receiver or timeout from an earlier attempt before starting
        // fresh.
        stop(); message = ""
        if (!permitted()) return denied()
        if (!wifi.isWifiEnabled) return run { message = "请开启手机 Wi-Fi，或手动输入网络名称。" }
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // API 28 and later expose one location switch; older versions accept either the GPS
        // provider or the network provider.
        val locationReady = if (Build.VERSION.SDK_INT >= 28) location.isLocationEnabled else {
            location.isProviderEnabled(LocationManager.GPS_PROVIDER) || location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        if (!locationReady) return denied()
        try {
            // Reading first shows the cached results at once, and raises the permission error
            // before anything is registered.
            read()
            scanning = true
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action != WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) return
                    // Handles only one broadcast, because the finally block always unregisters the
                    // receiver and clears the busy flag.
                    try { read(); message = if (networks.isEmpty()) "未找到可用网络，请刷新或手动输入。" else "" }
                    catch (_: SecurityException) { denied() }
                    finally { stop() }
                }
            }
            ContextCompat.registerReceiver(
                app, receiver!!, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                ContextCompat.RECEIVER_EXPORTED,
            )
            // When startScan returns false, no broadcast is awaited: the message explains this and
            // stop() ends the attempt.
            if (@Suppress("DEPRECATION") wifi.startScan()) {
                timeout = Runnable { message = "搜索暂未完成，可重试或手动输入。"; stop() }
                // The timeout fires after 12,000 ms if no broadcast has arrived.
                handler.postDelayed(timeout!!, 12_000)
            } else { message = "暂时无法刷新，可选择已有网络或手动输入。"; stop() }
        } catch (_: SecurityException) { denied(); stop() }
        catch (_: Exception) { message = "暂时无法读取 Wi-Fi，请重试或手动输入。"; stop() }
    }

    fun stop() {
        // Every step tolerates a missing receiver or timeout, so stop() can be called repeatedly;
        // runCatching absorbs failures from unregistering.
        timeout?.let(handler::removeCallbacks)
        timeout = null
        receiver?.let { runCatching { app.unregisterReceiver(it) } }
        receiver = null
        scanning = false
    }
}
