package cn.renridor.android

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * One Bluetooth LE link of one user to one device (id 0 = not yet bound): scanning, connecting,
 * the GATT operations, Wi-Fi provisioning and the stand's readings. What pages show is Compose
 * state. Every new link or close() advances epoch, so callbacks and jobs of an older link are
 * ignored.
 */
@SuppressLint("MissingPermission")
class AndroidDeviceBluetooth(
    context: Context,
    val api: RenriDorApiClient,
    val user: Int,
    val id: Int,
    val type: String,
    val scope: CoroutineScope,
    val hardware: String = "",
    val automation: Boolean = false,
    var networkRecovery: Boolean = false,
    val connectionAllowed: () -> Boolean = { true },
) {
    private val context = context.applicationContext
    val adapter: BluetoothAdapter =
        (this.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val preferences: SharedPreferences =
        this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Preference key under which the address of this user's bound stand is remembered. */
    val rememberedKey = "stand.address.$user.$id"

    var epoch by mutableIntStateOf(0)
    var connected by mutableStateOf(false)
    var connecting by mutableStateOf(false)
    var scanning by mutableStateOf(false)
    var wifiConnected by mutableStateOf(false)
    var provisionAllowed by mutableStateOf(false)
    var identityVerified by mutableStateOf(false)
    var configuring by mutableStateOf(false)
    var sendingNetwork by mutableStateOf(false)
    var readingNotifications by mutableStateOf(false)
    var nearby by mutableStateOf(emptyList<NearbyStand>())
    var message by mutableStateOf("")
    var discoveryHardware by mutableStateOf("")
    var pairingCode by mutableStateOf("")
    var provisionStage by mutableIntStateOf(0)
    var provisionFailure by mutableStateOf<String?>(null)
    var reading by mutableStateOf<StandReading?>(null)
    var metadata by mutableStateOf(JSONObject())
    var lastAuthorization by mutableLongStateOf(0L)
    var lastReadingAt by mutableLongStateOf(0L)

    var trimMode = false
    var verifyHardware = false
    var discoverIdentity = false
    var autoSelectTarget = false
    var provisionTarget: NearbyStand? = null
    var cachedFallback: (() -> Unit)? = null
    var cachedLinkTimeout: Job? = null
    var connectTimeout: Job? = null
    var job: Job? = null
    var weighingExit: Job? = null
    var gatt: BluetoothGatt? = null
    var scan: ScanCallback? = null
    private var scanTimer: Job? = null
    private var credential: String? = null
    private var linkStartedAt = 0L
    private val replies = Channel<StandGattReply>(Channel.UNLIMITED)
    private val operations = Mutex()

    /** Characteristic n of the stand (1 is the service): n sits in bytes 2–3 of one base UUID. */
    fun uuid(i: Int): UUID = UUID.fromString("504b%04x-5354-414e-4400-000000000000".format(i))

    /** Searches for advertisers of this device type; with autoSelect a bound stand connects itself. */
    fun scan(timeoutMillis: Long = SCAN_MILLIS, autoSelect: Boolean = false) {
        val scanner = if (adapter.isEnabled) adapter.bluetoothLeScanner else null
        if (scanner == null) {
            message = "请开启蓝牙后重试"
            return
        }
        scanTimer?.cancel()
        scan?.let { runCatching { scanner.stopScan(it) } }
        autoSelectTarget = autoSelect
        nearby = emptyList()
        message = "正在搜索附近设备…"
        scanning = true
        val callback = AndroidDeviceBluetoothScanCallback(this)
        scan = callback
        timing("scan")
        // The timer starts first: a result the scanner hands over at once may already connect and stop the scan.
        scanTimer = scope.launch { scanTimeout(timeoutMillis) }
        scanner.startScan(
            null,
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
            callback,
        )
    }

    /** Opens a new link to the device, replacing any scan or earlier link. */
    fun connect(device: NearbyStand) {
        stopScan()
        closeLink()
        val generation = epoch
        provisionTarget = device
        identityVerified = false
        discoveryHardware = ""
        wifiConnected = false
        provisionAllowed = false
        provisionStage = 0
        provisionFailure = null
        pairingCode = ""
        connecting = true
        message = "正在连接设备…"
        synchronized(clients) { clients.add(this) }
        linkStartedAt = SystemClock.elapsedRealtime()
        gatt = device.device.connectGatt(context, false, callback(generation), BluetoothDevice.TRANSPORT_LE)
        connectTimeout = scope.launch { awaitConnectTimeout(generation, this@AndroidDeviceBluetooth) }
    }

    /**
     * Connects the bound stand in the background: its remembered address first, falling back to
     * a scan after 1.5 s or when that link fails.
     */
    fun preconnect() {
        if (connected || connecting || scanning || !connectionAllowed()) return
        val address = preferences.getString(rememberedKey, null)
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            scan(autoSelect = true)
            return
        }
        timing("cached_link")
        connect(NearbyStand(adapter.getRemoteDevice(address), "", 0))
        val generation = epoch
        cachedFallback = { if (connectionAllowed()) scan(autoSelect = true) }
        cachedLinkTimeout = scope.launch {
            connectRememberedOrScanFallback(this@AndroidDeviceBluetooth, generation, SCAN_MILLIS)
        }
    }

    /** Ends the background link unless a weighing exit or a trim still needs it. */
    fun stopIdlePreconnection() {
        if (weighingExit == null && !trimMode) close()
    }

    /** Ends a weighing still running on the stand, which then closes the link; otherwise closes now. */
    fun finishWeighingOrClose() {
        if (connected && reading?.let { it.flags and 0x02 != 0 } == true) finishWeighing() else close()
    }

    /**
     * Runs finishWeighingTask as the weighing exit: rewards the stand reports enabled are awaited
     * and confirmed after weighing ends; a failure shows as the message of the same link.
     */
    fun finishWeighing() {
        if (weighingExit != null) return
        if (!connected) {
            close()
            return
        }
        val generation = epoch
        val restoreRewards = metadata.optBoolean("enabled")
        weighingExit = scope.launch {
            try {
                finishWeighingTask(restoreRewards, generation, this@AndroidDeviceBluetooth)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (generation == epoch) message = error.message.orEmpty()
            }
        }
    }

    /** A connected, authorized link with no weighing exit under way can serve the weighing page. */
    fun canReuseForWeighing(): Boolean =
        connected && !connecting && weighingExit == null && reading?.authorized == true

    /** A bound stand can be re-authorized over Bluetooth to recover its network (characteristic 2). */
    fun supportsBluetoothRecovery(): Boolean =
        gatt?.getService(uuid(1))?.getCharacteristic(uuid(AUTHORIZATION)) != null

    fun close() {
        stopScan()
        closeLink()
        weighingExit = null
        synchronized(clients) { clients.remove(this) }
    }

    fun timing(event: String) {
        Log.i("StandBluetooth", "$event +${SystemClock.elapsedRealtime() - linkStartedAt}ms")
    }

    fun configureProgress(onStatus: (String) -> Unit, text: String) {
        message = text
        onStatus(text)
    }

    /**
     * Sends the Wi-Fi name and password ([01,len,len], [02,idx,≤18 bytes]…, [03] to
     * characteristic 7) and waits until the stand reports Wi-Fi connected; then pairingCode holds
     * the stand's code.
     */
    suspend fun configure(ssid: String, password: String, onStatus: (String) -> Unit = {}) {
        val name = ssid.toByteArray(Charsets.UTF_8)
        val secret = password.toByteArray(Charsets.UTF_8)
        require(name.size in 1..32 && secret.size <= 63 && 0.toByte() !in name && 0.toByte() !in secret) {
            "Wi-Fi 名称或密码无效"
        }
        val generation = epoch
        val lastDiagnostic = Ref.ObjectRef<String?>()
        configuring = true
        try {
            val before = readConfigureStatus(generation, this, lastDiagnostic)
            check(provisionAllowed || before.allowed) { before.failure ?: "设备暂不允许配网，请重新连接蓝牙后重试" }
            val data = name + secret
            val packets = listOf(byteArrayOf(1, name.size.toByte(), secret.size.toByte())) +
                data.toList().chunked(18).mapIndexed { index, chunk ->
                    byteArrayOf(2, index.toByte()) + chunk.toByteArray()
                } + listOf(byteArrayOf(3))
            sendingNetwork = true
            try {
                sendConfigurePackets(packets, generation, this, onStatus)
            } finally {
                sendingNetwork = false
            }
            configureProgress(onStatus, "正在等待设备连接 Wi-Fi…")
            var latest = before
            awaitWifiConnection(
                readStatus = { readConfigureStatus(generation, this, lastDiagnostic).also { latest = it } },
                previousAttempt = before.wifiAttempt.takeIf { before.diagnosticVersion == 1 },
            )
            wifiConnected = true
            pairingCode = latest.code
            configureProgress(onStatus, latest.message)
        } finally {
            configuring = false
        }
    }

    /** Reads characteristic i, waiting up to 5 s for the stand's answer. */
    suspend fun read(i: Int): ByteArray = operations.withLock {
        val characteristic = characteristic(i)
        drainReplies()
        check(gatt?.readCharacteristic(characteristic) == true) { "蓝牙读取失败，请重新连接" }
        val reply = awaitStandGattReply(replies, StandGattOperation.READ, characteristic.uuid)
        check(reply.status == BluetoothGatt.GATT_SUCCESS) { "蓝牙读取失败，请重新连接" }
        reply.bytes
    }

    /** Writes bytes to characteristic i with response, waiting up to 5 s for it. */
    suspend fun write(i: Int, bytes: ByteArray) {
        operations.withLock {
            val characteristic = characteristic(i)
            val link = checkNotNull(gatt) { "蓝牙已断开，请重新连接" }
            drainReplies()
            val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                link.writeCharacteristic(
                    characteristic,
                    bytes,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                ) == BluetoothGatt.GATT_SUCCESS
            } else {
                @Suppress("DEPRECATION")
                characteristic.setValue(bytes)
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                link.writeCharacteristic(characteristic)
            }
            check(started) { "蓝牙写入失败，请重新连接" }
            val reply = awaitStandGattReply(replies, StandGattOperation.WRITE, characteristic.uuid)
            check(reply.status == BluetoothGatt.GATT_SUCCESS) { "蓝牙写入失败，请重新连接" }
        }
    }

    /** Enables notifications of characteristic i; false when the stand does not offer them. */
    suspend fun subscribe(i: Int): Boolean = operations.withLock {
        val link = gatt ?: return false
        val characteristic = link.getService(uuid(1))?.getCharacteristic(uuid(i)) ?: return false
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION) ?: return false
        if (!link.setCharacteristicNotification(characteristic, true)) return false
        drainReplies()
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            link.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            descriptor.setValue(value)
            @Suppress("DEPRECATION")
            link.writeDescriptor(descriptor)
        }
        if (!started) return false
        awaitStandGattReply(replies, StandGattOperation.SUBSCRIBE, characteristic.uuid).status ==
            BluetoothGatt.GATT_SUCCESS
    }

    /** Subscribes to the stand's metadata (characteristic 5). */
    suspend fun subscribeMetadata() {
        check(subscribe(5)) { "无法读取站架状态，请重新连接" }
    }

    /**
     * Proves this account's control to the stand: a digest of the current device credential goes
     * to characteristic 2. Repeated every 60 s; commands need the credential to be unchanged since.
     */
    suspend fun authorize() {
        lastAuthorization = SystemClock.elapsedRealtime()
        val token = api.deviceCredential(user).token
        credential = token
        val digest = MessageDigest.getInstance("SHA-256").digest("$token|$hardware".toByteArray())
        write(AUTHORIZATION, byteArrayOf(1) + digest.copyOf(19))
    }

    /** Sends stand operation op (3 ends weighing) when canSendStandCommand allows it. */
    suspend fun command(op: Int) {
        val sameCredential = credential != null && api.deviceCredential(user).token == credential
        check(canSendStandCommand(op, connected, reading, sameCredential)) { "站架尚未就绪，请稍后重试" }
        write(COMMAND, byteArrayOf(op.toByte()))
    }

    /** Merges a metadata notification (a UTF-8 JSON object) and stamps statusAt with its arrival. */
    fun decodeMetadata(bytes: ByteArray) {
        val incoming = runCatching { JSONObject(bytes.toString(Charsets.UTF_8)) }.getOrNull() ?: return
        val next = JSONObject(metadata.toString())
        for (key in incoming.keys()) next.put(key, incoming.get(key))
        metadata = next.put("statusAt", System.currentTimeMillis())
    }

    /** Keeps a decodable reading; the first one on a link ends its connecting phase. */
    fun acceptReading(bytes: ByteArray) {
        reading = StandReading.decode(bytes) ?: return
        lastReadingAt = SystemClock.elapsedRealtime()
        if (connected && connecting) {
            connecting = false
            connectTimeout?.cancel()
        }
    }

    private fun characteristic(i: Int): BluetoothGattCharacteristic =
        gatt?.getService(uuid(1))?.getCharacteristic(uuid(i))
            ?: error(if (gatt == null) "蓝牙已断开，请重新连接" else "设备固件不支持此功能，请升级固件")

    private fun drainReplies() {
        while (replies.tryReceive().isSuccess) Unit
    }

    private fun stopScan() {
        scanTimer?.cancel()
        scanTimer = null
        scan?.let { callback -> runCatching { adapter.bluetoothLeScanner?.stopScan(callback) } }
        scan = null
        scanning = false
    }

    private fun closeLink() {
        epoch += 1
        job?.cancel()
        job = null
        connectTimeout?.cancel()
        connectTimeout = null
        cachedLinkTimeout?.cancel()
        cachedLinkTimeout = null
        cachedFallback = null
        gatt?.let { link ->
            runCatching { link.disconnect() }
            runCatching { link.close() }
        }
        gatt = null
        connected = false
        connecting = false
        readingNotifications = false
        sendingNetwork = false
        reading = null
        credential = null
    }

    private fun callback(generation: Int) = object : BluetoothGattCallback() {
        private val bluetooth = this@AndroidDeviceBluetooth

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            scope.launch {
                if (generation == epoch && status == BluetoothGatt.GATT_SUCCESS && id > 0 &&
                    newState == BluetoothProfile.STATE_CONNECTED
                ) preferences.edit().putString(rememberedKey, gatt.device.address).apply()
                handleConnectionStateChange(generation, bluetooth, status, newState, gatt)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            scope.launch { servicesDiscoveredHandler(bluetooth, gatt, generation, status) }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int,
        ) {
            replies.trySend(StandGattReply(StandGattOperation.READ, characteristic.uuid, status, value))
        }

        @Deprecated("Before Android 13")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            @Suppress("DEPRECATION")
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            replies.trySend(StandGattReply(StandGattOperation.WRITE, characteristic.uuid, status))
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
        ) {
            replies.trySend(StandGattReply(StandGattOperation.SUBSCRIBE, descriptor.characteristic.uuid, status))
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            scope.launch { handleCharacteristicChanged(generation, bluetooth, characteristic, value) }
        }

        @Deprecated("Before Android 13")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
        ) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
        }
    }

    /**
     * Checks that a search for the stand may start: the nearby-device permissions (location before
     * Android 12) granted and Bluetooth on; otherwise the message says what is missing and it fails.
     */
    fun requestNearbyAccess() {
        val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val text = when {
            required.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED } ->
                "请在权限设置中允许附近设备权限后重试"
            !adapter.isEnabled -> "请开启蓝牙后重试"
            else -> return
        }
        message = text
        error(text)
    }

    // ---- The stand's detail pages: servo trim, the cloud feeding in flight, the reward over Bluetooth ----

    private var trimSequence = 0

    /** The feeding start last sent through the cloud ({cycles, autoOutlet, requestKey}), kept until it is answered. */
    var feedingIntent by mutableStateOf<JSONObject?>(null)

    /**
     * Servo trim op 0 (start), 1 (move slot to position, in 0.1°) or 2 (finish), sent as
     * [0x54, op, slot, position LE, sequence] to the command characteristic; the stand answers with
     * the sequence as metadata trimAck, and its metadata is returned.
     */
    suspend fun trim(op: Int, slot: Int = 0, position: Int = 0): JSONObject {
        val generation = epoch
        trimSequence = trimSequence % 255 + 1
        val ack = trimSequence
        write(COMMAND, byteArrayOf(0x54, op.toByte(), slot.toByte(), position.toByte(), (position shr 8).toByte(), ack.toByte()))
        return withTimeout(5_000) { trimReply(ack, generation) }
    }

    /** The unanswered cloud feeding start, for the feeding page to retry with the same request key. */
    fun cloudFeeding(): JSONObject? = feedingIntent

    /** The stand reports over Bluetooth a feeding it ran whose result the cloud has not confirmed. */
    fun hasPendingFeeding(): Boolean = connected && metadata.optBoolean("feedingPending")

    /** An authorized link with a current reading, from a stand that reports its feeding over Bluetooth. */
    fun hasReadyLocalFeedingConnection(): Boolean =
        connected && reading?.let { it.authorized && it.current } == true && metadata.has("feedingActive")

    /** Sets the auto reward over Bluetooth ([1, on/off] to the command characteristic); true once the metadata reports it. */
    suspend fun setLocalReward(target: Boolean): Boolean {
        if (!connected || reading?.authorized != true) return false
        write(COMMAND, byteArrayOf(1, if (target) 1 else 0))
        return withTimeoutOrNull(3_000) {
            while (metadata.opt("enabled") != target) delay(100)
            true
        } ?: false
    }

    // ---- Weighing on the stand and the local stand (kept only over Bluetooth) ----

    /**
     * Zeroes the scale of the weighing under way and has the stand remember that zero ([0x40, manual] to the command
     * characteristic; manual zeroes a loaded tray); done once a later reading reports it tared (0x04) without error.
     */
    suspend fun tareAndRemember(manual: Boolean) {
        val sameCredential = credential != null && api.deviceCredential(user).token == credential
        check(canSendStandCommand(0x40, connected, reading, sameCredential)) { "站架尚未就绪，请稍后重试" }
        val before = reading?.sequence
        write(COMMAND, byteArrayOf(0x40, if (manual) 1 else 0))
        withTimeoutOrNull(5_000) {
            while (reading?.let { it.sequence != before && it.flags and 0x04 != 0 && it.errorCode == 0 } != true) {
                acceptReading(read(3))
                delay(100)
            }
        } ?: error("设备未确认去皮，请重试")
    }

    /** The local stand's 64-byte status (characteristic 11). */
    suspend fun readLocalStand(): ByteArray =
        read(LOCAL_STATUS).also { check(it.size == 64) { "设备固件不支持此功能，请升级固件" } }

    /**
     * Sends local command messageType with its payload (characteristic 10) while active() holds; lease runs just
     * before the write. The stand answers on the same characteristic with a status (u16 LE, 200 = done) and its
     * message; a refusal throws LocalStandRejected, a command never written LocalStandNotSent. Returns the status after.
     */
    suspend fun localStandCommand(messageType: Int, payload: ByteArray, active: () -> Boolean, lease: (() -> Unit)? = null): ByteArray {
        if (!connected || !active()) throw LocalStandNotSent("蓝牙未连接，本次未发送")
        lease?.invoke()
        write(LOCAL_COMMAND, byteArrayOf(messageType.toByte()) + payload)
        val reply = read(LOCAL_COMMAND)
        val status = if (reply.size >= 2) (reply[0].toInt() and 0xFF) or (reply[1].toInt() and 0xFF shl 8) else 0
        if (status != 200) throw LocalStandRejected(status, reply.drop(2).toByteArray().toString(Charsets.UTF_8).ifBlank { "站架未执行本次操作" })
        return readLocalStand()
    }

    /**
     * Sends a local stand the home Wi-Fi (the frames of configure on characteristic 7), then reads its status each
     * second until it reports that Wi-Fi saved and joined (LocalStandActivityContract.isSavedWifi), for up to a minute.
     */
    suspend fun configureLocalStand(ssid: String, password: String) {
        val name = ssid.toByteArray(Charsets.UTF_8)
        val secret = password.toByteArray(Charsets.UTF_8)
        require(name.size in 1..32 && secret.size <= 63 && 0.toByte() !in name && 0.toByte() !in secret) {
            "Wi-Fi 名称或密码无效"
        }
        val before = readLocalStand()
        val packets = listOf(byteArrayOf(1, name.size.toByte(), secret.size.toByte())) +
            (name + secret).toList().chunked(18).mapIndexed { index, chunk -> byteArrayOf(2, index.toByte()) + chunk.toByteArray() } +
            listOf(byteArrayOf(3))
        configuring = true
        try {
            sendConfigurePackets(packets, epoch, this) {}
            repeat(60) {
                delay(1_000)
                if (LocalStandActivityContract.isSavedWifi(readLocalStand(), before)) return
            }
            error("站架未能连接 Wi-Fi，请检查名称和密码后重试")
        } finally {
            configuring = false
        }
    }

    companion object {
        private const val PREFERENCES = "stand-bluetooth"
        private const val SCAN_MILLIS = 12_000L
        private const val AUTHORIZATION = 2
        private const val COMMAND = 4
        private const val LOCAL_COMMAND = 10
        private const val LOCAL_STATUS = 11
        private val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val clients = mutableSetOf<AndroidDeviceBluetooth>()

        /** Whether another client of this user holds or is opening a link to terminal id. */
        fun hasOtherConnection(user: Int, id: Int, except: AndroidDeviceBluetooth): Boolean =
            synchronized(clients) {
                clients.any { it !== except && it.user == user && it.id == id && (it.connected || it.connecting) }
            }

        /**
         * Drops the control that links of userId hold over the terminal (after it was deleted):
         * their commands are refused until the next authorization.
         */
        fun invalidateControl(context: Context, api: RenriDorApiClient, userId: Int, terminalId: Int) {
            synchronized(clients) {
                clients.filter { it.user == userId && it.id == terminalId }.forEach { it.credential = null }
            }
        }
    }
}
