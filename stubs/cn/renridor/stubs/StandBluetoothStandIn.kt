// Stands in for a RenriDor smart stand seen over Bluetooth LE (a device, not rebuilt): under Robolectric's Bluetooth
// shadows it advertises PKStand-<last 8 hex of its hardware id> to the LE scanner and plays the GATT peer of any link
// the app opens to it. It answers the hardware-suffix (8), version (9), provisioning-status (6) and reading (3)
// characteristics, takes the Wi-Fi frames [01,len,len] [02,idx,…] [03] on 7 and then reports Wi-Fi connected with its
// pairing code (telling onWifiConnected, as a stand then reaches the cloud), marks itself authorized on a write to 2 (then reports its trim state), ends weighing on command 3 (4) and then reports its status, takes servo trim frames on 4,
// and notifies readings (3) and metadata (5, UTF-8 JSON). On the command characteristic it also starts weighing (0x02, 0x82 on
// the tray) and tares ([0x40, manual]); what lies on it is set by load(). Kept only over Bluetooth, it answers local commands
// on 10 ([type, payload…], answered with a status u16 LE and a message) and its 64-byte local status on 11: auto reward,
// tare, plans, clock, feeding by hand or by portions (one a second), presets, holding a weighing, its Wi-Fi.
// UUIDs follow AndroidDeviceBluetooth.uuid(n). Everything runs on the caller's (main) thread.
package cn.renridor.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * A stand with hardware id stand-s3-[hardwareSuffix]. [answeredSuffix] is what characteristic 8 reports (another
 * stand's suffix plays a stand that is not the one advertised).
 */
class StandBluetoothStandIn(
    val hardwareSuffix: String = "0123456789ab",
    val address: String = "0C:8B:95:12:34:56",
    val pairingCode: String = "482915",
    val version: String = "0.8.121",
    var answeredSuffix: String = hardwareSuffix,
) {
    val name get() = "PKStand-" + hardwareSuffix.takeLast(8)

    /** Wi-Fi credentials the stand took, once the [03] frame arrived. */
    var ssid: String? = null
        private set
    var password: String? = null
        private set
    var wifiConnected = false
        private set
    var authorized = false
        private set
    /** Reading flags besides 0x01 (authorized): weighing, savable, stable, live, weight valid, tare allowed. */
    var readingFlags = 0x7E
    var weight = 95.5f
    /** The load zeroed by the last tare, and whether the load is steady (an unsteady one wobbles by 3 g a reading). */
    var zero = 0f
    var steady = true
    var stage = 1
    /** Called once the stand has joined the Wi-Fi it was sent (a real one would then reach the cloud). */
    var onWifiConnected: ((StandBluetoothStandIn) -> Unit)? = null

    private val service = BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val characteristics = mutableMapOf<Int, BluetoothGattCharacteristic>()
    private var frameSizes: Pair<Int, Int>? = null
    private var frameData = ByteArray(0)
    private var wifiAttempt = 0
    private var sequence = 0
    private var link: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null

    init {
        val read = BluetoothGattCharacteristic.PROPERTY_READ
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE
        val notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY
        for ((n, properties) in mapOf(
            2 to write, 3 to (read or notify), 4 to write, 5 to notify, 6 to read, 7 to write, 8 to read, 9 to read,
            10 to (read or write), 11 to read, 172 to read,
        )) {
            val characteristic = BluetoothGattCharacteristic(uuid(n), properties, 0)
            if (properties and notify != 0) {
                characteristic.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE))
            }
            service.addCharacteristic(characteristic)
            characteristics[n] = characteristic
        }
        characteristics.getValue(9).setValue(version.toByteArray(Charsets.US_ASCII))
        characteristics.getValue(172).setValue(byteArrayOf(1))
        // A read is answered only where the characteristic holds a value; the local status is made afresh on each read.
        characteristics.getValue(11).setValue(ByteArray(64))
        refresh()
    }

    /** Turns the phone's Bluetooth on and puts this stand's advertisement in reach of the LE scanner. */
    fun advertise(context: Context): BluetoothDevice {
        val adapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setGattConnectionInterceptor { gatt -> attach(gatt) }
        val advertisedName = name.toByteArray(Charsets.US_ASCII)
        // It also lists the service UUID by which a stand that can be added shows itself to the app's passive discovery.
        val candidate = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(ADDABLE.leastSignificantBits).putLong(ADDABLE.mostSignificantBits).array()
        val record = ScanRecord.parseFromBytes(
            byteArrayOf(2, 0x01, 0x06, (advertisedName.size + 1).toByte(), 0x09) + advertisedName + byteArrayOf(17, 0x07) + candidate
        )
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -52, 0))
        return device
    }

    /** Puts [grams] on the perch (0 empties it), steady or not, and notifies the reading. */
    fun load(grams: Float, steady: Boolean) {
        weight = grams
        this.steady = steady
        readingFlags = if (steady) readingFlags or 0x08 else readingFlags and 0x08.inv()
        notifyReading()
    }

    /** Sends the current reading as a notification of characteristic 3. */
    fun notifyReading() {
        refresh()
        notify(3)
    }

    /** Sends metadata (characteristic 5) as a notification. */
    fun notifyMetadata(value: JSONObject) {
        characteristics.getValue(5).setValue(value.toString().toByteArray(Charsets.UTF_8))
        notify(5)
    }

    private fun attach(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val app = shadow.gattCallback
        this.link = gatt
        this.app = app
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(characteristics.getValue(3))
        shadow.allowCharacteristicNotification(characteristics.getValue(5))
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                app.onCharacteristicRead(gatt, characteristic, if (characteristic.uuid == uuid(11)) localStatus() else value, status)

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                receive(characteristic.uuid, characteristic.value)
                app.onCharacteristicWrite(gatt, characteristic, status)
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                app.onDescriptorWrite(gatt, descriptor, status)
                if (descriptor.characteristic.uuid == uuid(5)) notifyMetadata(JSONObject().put("enabled", true).put("revision", 1))
            }
        })
        // The link comes up after connectGatt has returned, as on a phone.
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }

    private fun receive(characteristic: UUID, bytes: ByteArray) {
        when (characteristic) {
            uuid(2) -> if (bytes.size == 20 && bytes[0] == 1.toByte()) {
                authorized = true
                notifyReading()
                notifyMetadata(trimMetadata())
            }
            // Servo trim [0x54, op, slot, position LE, sequence]: op 1 moves a slot; every op is answered with trimAck.
            uuid(4) -> if (bytes.size == 6 && bytes[0] == 0x54.toByte()) {
                if (bytes[1].toInt() == 1) trimPositions[bytes[2].toInt()] = (bytes[3].toInt() and 0xFF) or ((bytes[4].toInt() and 0xFF) shl 8)
                notifyMetadata(trimMetadata().put("trimAck", bytes[5].toInt() and 0xFF))
            } else if (bytes.contentEquals(byteArrayOf(3))) {
                readingFlags = readingFlags and 0x02.inv()
                refresh()
                // Its status (rewards on again) follows shortly after weighing ends. The app stamps it by the wall
                // clock, which the paused looper's delay does not move, so a millisecond of it passes first.
                Handler(Looper.getMainLooper()).postDelayed({
                    Thread.sleep(1)
                    notifyMetadata(JSONObject().put("enabled", true).put("revision", 1))
                }, 100)
            } else if (bytes.size == 1 && bytes[0].toInt() and 0x7F == 0x02) {
                readingFlags = readingFlags or 0x02 and 0x80.inv() or (bytes[0].toInt() and 0x80)
                notifyReading()
            } else if (bytes.size == 2 && bytes[0] == 0x40.toByte()) {
                zero = weight
                readingFlags = readingFlags or 0x04
                notifyReading()
            }
            uuid(10) -> characteristics.getValue(10).setValue(local(bytes[0].toInt(), bytes.copyOfRange(1, bytes.size)))
            uuid(7) -> when (bytes.firstOrNull()?.toInt()) {
                1 -> {
                    frameSizes = (bytes[1].toInt() and 0xFF) to (bytes[2].toInt() and 0xFF)
                    frameData = ByteArray(0)
                }
                2 -> frameData += bytes.copyOfRange(2, bytes.size)
                3 -> frameSizes?.let { (ssidSize, passwordSize) ->
                    if (frameData.size != ssidSize + passwordSize) return
                    ssid = frameData.copyOfRange(0, ssidSize).toString(Charsets.UTF_8)
                    password = frameData.copyOfRange(ssidSize, frameData.size).toString(Charsets.UTF_8)
                    wifiAttempt += 1
                    wifiConnected = true
                    wifiSaves += 1
                    stage = 2
                    refresh()
                    onWifiConnected?.invoke(this)
                }
            }
        }
    }

    /** Its outlet positions (0.1°: fill, dispense, rest) around the factory ones, trimmed by the stand itself while it pauses rewards. */
    private val trimPositions = mutableListOf(900, 1350, 450)

    private fun trimMetadata() = JSONObject().put("enabled", true).put("revision", 1).put("trimAuthorized", true)
        .put("trimLocalPause", true).put("trimBase", org.json.JSONArray(listOf(900, 1350, 450)))
        .put("trimFill", trimPositions[0]).put("trimDispense", trimPositions[1]).put("trimRest", trimPositions[2])

    private fun refresh() {
        characteristics.getValue(8).setValue(answeredSuffix.toByteArray(Charsets.US_ASCII))
        characteristics.getValue(6).setValue(ByteArray(20).also { status ->
            status[0] = 1
            status[1] = stage.toByte()
            status[2] = 1
            if (wifiConnected) pairingCode.toByteArray(Charsets.US_ASCII).copyInto(status, 4)
            status[10] = if (wifiConnected) 1 else 0
            status[14] = 1
            status[15] = if (wifiConnected) 3 else 0
            status[19] = wifiAttempt.toByte()
        })
        sequence += 1
        characteristics.getValue(3).setValue(
            ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).apply {
                put(0, 1)
                put(1, (readingFlags or if (authorized) 0x01 else 0).toByte())
                putInt(4, sequence)
                val wobble = if (steady || weight == 0f) 0f else if (sequence % 2 == 0) 3f else -3f
                putFloat(8, weight + wobble - zero)
                putFloat(12, 0f)
                putFloat(16, weight + wobble - zero)
            }.array()
        )
    }

    // ---- The stand kept only over Bluetooth: local commands and the 64-byte status ----

    var localReward = true
    private var clockSet = false
    private var held = false
    private var feedingUntil = 0L
    private var wifiSaves = 0
    private val presets = intArrayOf(2, 2)
    private val zeros = floatArrayOf(0f, 0f)
    private val plans = arrayOfNulls<ByteArray>(8)
    /** Feedings the stand ran, by hand or by portions. */
    var feedings = 0
        private set

    private fun local(type: Int, payload: ByteArray): ByteArray {
        val feeding = System.currentTimeMillis() < feedingUntil
        fun feed(portions: Int) {
            feedings += 1
            feedingUntil = System.currentTimeMillis() + portions * 1_000L
        }
        val refusal = when (type) {
            1 -> null.also { localReward = payload.firstOrNull() == 1.toByte() }
            2 -> null.also { payload.firstOrNull()?.toInt()?.takeIf { it in 0..1 }?.let { zeros[it] = if (it == 1) weight else 0f } }
            4 -> if (payload.size == 6 && payload[0] in 0..7) null.also { plans[payload[0].toInt()] = payload.copyOfRange(1, 6) } else "计划无效"
            5 -> null.also { clockSet = true }
            6 -> if (feeding || held) "站架正忙" else null.also { feed(1) }
            7 -> null.also { payload.firstOrNull()?.toInt()?.takeIf { it in 0..7 }?.let { plans[it] = null } }
            8, 9 -> null.also { presets[type - 8] = payload.firstOrNull()?.toInt() ?: presets[type - 8] }
            10 -> null.also { held = payload.firstOrNull() == 1.toByte() }
            3, 11 -> if (feeding || held) "站架正忙" else if (payload.size < 5 || payload[4] !in 1..10) "喂食份数无效" else null.also { feed(payload[4].toInt()) }
            else -> "不支持的操作"
        }
        val status = if (refusal == null) 200 else 409
        return byteArrayOf(status.toByte(), (status shr 8).toByte()) + refusal.orEmpty().toByteArray(Charsets.UTF_8)
    }

    /** [1] state: 0x01 on, 0x08 clock set, 0x10 outlet ready, 0x20 auto reward, 0x40 feeding; [63]: 0x01 holds weighings, 0x02 held. */
    private fun localStatus(): ByteArray = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).apply {
        put(0, 1)
        val feeding = System.currentTimeMillis() < feedingUntil
        put(1, (0x11 or (if (clockSet) 0x08 else 0) or (if (localReward) 0x20 else 0) or (if (feeding) 0x40 else 0)).toByte())
        putInt(8, 1_000)
        sequence += 1
        val wobble = if (steady || weight == 0f) 0f else if (sequence % 2 == 0) 3f else -3f
        putShort(12, 0)
        putShort(14, ((weight + wobble - zeros[1]) * 10).toInt().toShort())
        plans.forEachIndexed { slot, plan -> plan?.forEachIndexed { index, byte -> put(16 + slot * 6 + index, byte) } }
        for (slot in 0..7) put(20 + slot * 6, ((plans[slot]?.get(4)?.toInt() ?: 0) or if (plans[slot] != null) 0x02 else 0).toByte())
        put(21, wifiSaves.toByte())
        put(27, if (wifiConnected) 2 else 0)
        put(33, 1)
        put(39, 2)
        put(45, 1)
        put(51, presets[0].toByte())
        put(57, presets[1].toByte())
        put(63, (0x01 or if (held) 0x02 else 0).toByte())
    }.array()

    private fun notify(n: Int) {
        val characteristic = characteristics.getValue(n)
        @Suppress("DEPRECATION")
        val value = characteristic.value
        val gatt = link ?: return
        app?.onCharacteristicChanged(gatt, characteristic, value)
    }

    companion object {
        private val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val ADDABLE: UUID = UUID.fromString("6E9B0C42-9D76-4F53-A381-0B87E2D4C615")

        /** The app's scheme (AndroidDeviceBluetooth.uuid): characteristic n in bytes 2–3 of one base. */
        fun uuid(n: Int): UUID = UUID.fromString("504b%04x-5354-414e-4400-000000000000".format(n))
    }
}
