// Stands in for a RenriDor smart stand seen over Bluetooth LE (a device, not rebuilt): under Robolectric's Bluetooth
// shadows it advertises PKStand-<last 8 hex of its hardware id> to the LE scanner and plays the GATT peer of any link
// the app opens to it. It answers the hardware-suffix (8), version (9), provisioning-status (6) and reading (3)
// characteristics, takes the Wi-Fi frames [01,len,len] [02,idx,…] [03] on 7 and then reports Wi-Fi connected with its
// pairing code (telling onWifiConnected, as a stand then reaches the cloud), marks itself authorized on a write to 2, ends weighing on command 3 (4) and then reports its status,
// and notifies readings (3) and metadata (5, UTF-8 JSON). UUIDs follow AndroidDeviceBluetooth.uuid(n). Everything runs
// on the caller's (main) thread.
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
            172 to read,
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
                app.onCharacteristicRead(gatt, characteristic, value, status)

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
            }
            uuid(4) -> if (bytes.contentEquals(byteArrayOf(3))) {
                readingFlags = readingFlags and 0x02.inv()
                refresh()
                // Its status (rewards on again) follows shortly after weighing ends. The app stamps it by the wall
                // clock, which the paused looper's delay does not move, so a millisecond of it passes first.
                Handler(Looper.getMainLooper()).postDelayed({
                    Thread.sleep(1)
                    notifyMetadata(JSONObject().put("enabled", true).put("revision", 1))
                }, 100)
            }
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
                    stage = 2
                    refresh()
                    onWifiConnected?.invoke(this)
                }
            }
        }
    }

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
                putFloat(8, weight)
                putFloat(12, 0f)
                putFloat(16, weight)
            }.array()
        )
    }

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
