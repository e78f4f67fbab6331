package cn.renridor.android

import android.view.View
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** The camera scanner of device bind codes, on the device_qr_capture layout with its close button. */
class DeviceQrCaptureActivity : CaptureActivity() {
    override fun initializeContent(): DecoratedBarcodeView {
        setContentView(R.layout.device_qr_capture)
        findViewById<View>(R.id.device_qr_close)?.setOnClickListener { finish() }
        return findViewById<View>(R.id.zxing_barcode_scanner) as DecoratedBarcodeView
    }
}
