/*
 * Picks the product picture by terminal type and shows it full width at a fixed height.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 按设备类型显示产品图：站架、体重秤，其余类型为陪伴设备。 */
@Composable
internal fun DeviceProductImage(type: String) {
    // contentDescription comes from DeviceProtocol.types, so a type missing from the map gets
    // none.
    DeviceImage(
        resource = when (type) {
            "smart_stand" -> R.drawable.stand_product
            "smart_scale" -> R.drawable.scale_product
            else -> R.drawable.companion_product
        },
        size = 200,
        modifier = Modifier.fillMaxWidth().height(200.dp),
        contentDescription = DeviceProtocol.types[type],
    )
}
