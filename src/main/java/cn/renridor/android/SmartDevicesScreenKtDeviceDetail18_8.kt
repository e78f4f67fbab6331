/*
 * Renders the header of a device detail card. First comes a row holding the device name and a
 * rename button. After it come the type label, a tagline, the product image and the
 * last-connection row. The row is built by hand with the same node steps Row and Layout use. The
 * measure policy, composition locals, key hash and modifier are pushed into a ComposeUiNode
 * through an Updater, and the children are emitted before endNode. Device fields are read with
 * optString, so absent keys give empty strings.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * deviceName, renameDraft and renameOpen are shared holders, so the rename click below changes
 * state that other code holding them can observe.
 */
internal class SmartDevicesScreenKtDeviceDetail18_8(
    private val device: JSONObject,
    private val deviceName: MutableState<String>,
    private val renameDraft: MutableState<String>,
    private val renameOpen: MutableState<Boolean>,
    private val busy: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // Skips the whole header when the change mask shows no relevant change and the composer
        // allows skipping.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-218924925, changed, -1, "cn.renridor.android.DeviceDetail.<anonymous>.<anonymous> (SmartDevicesScreen.kt:2091)")
            // Row(verticalAlignment = Alignment.CenterVertically) laid out inline
            val verticalAlignment = Alignment.CenterVertically
            // The four sourceInformationMarkerStart calls here are closed in reverse order by the
            // four sourceInformationMarkerEnd calls after the row's children.
            sourceInformationMarkerStart(composer, 693286680, "CC(Row)P(2,1,3)99@5018L58,100@5081L130:Row.kt#2w3rfo")
            val modifier: Modifier = Modifier
            // Children are placed from the start edge and centered vertically inside the row.
            val measurePolicy = rowMeasurePolicy(Arrangement.Start, verticalAlignment, composer, 48)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            // The key hash, local map and materialized modifier are read before the node starts,
            // because they are written into it just below.
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(modifier)
            val constructor = ComposeUiNode.Constructor
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            // The node can only be emitted through a matching applier, and invalidApplier fails
            // otherwise.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created only while inserting, which is the first composition. Later
            // passes reuse the existing node.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only on insert or when it differs from the remembered one,
            // which avoids redundant writes to the node.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -407840262, "C101@5126L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance
            // A weight of 1 with fill false lets the name take the leftover width without being
            // forced to fill it, which leaves room for the rename button.
            val nameModifier = with(rowScope) { Modifier.weight(1.0f, false) }
            // The name is 15 sp semibold and limited to two lines, with any overflow clipped.
            Text(deviceName.value, nameModifier, Color.Unspecified, 15.sp, null, FontWeight.SemiBold, null, TextUnit.Unspecified, null, null, TextUnit.Unspecified, TextOverflow.Clip, false, 2, 0, null, null, composer, 199680, 3072, 122836)
            composer.startReplaceGroup(1368616405)
            // Only the deviceName holder is compared, so the rename handler is rebuilt only when
            // that holder object changes.
            val invalid = composer.changed(deviceName)
            var onRenameClick = composer.rememberedValue()
            if (invalid || onRenameClick === Composer.Empty) {
                // The name is copied when the button is clicked, not when the handler is built, so
                // the draft starts from the latest name.
                onRenameClick = {
                    renameDraft.value = deviceName.value
                    renameOpen.value = true
                }
                composer.updateRememberedValue(onRenameClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onRenameClickFunction = onRenameClick as () -> Unit
            composer.endReplaceGroup()
            // The rename button is disabled while busy is true. Its icon comes from a shared
            // singleton lambda.
            IconButton(onRenameClickFunction, null, !busy.value, null, null, ComposableSingletonsSmartDevicesScreenKt.`lambda-79`, composer, 196608, 26)
            sourceInformationMarkerEnd(composer)
            // endNode closes the row, so the texts, image and data row that follow go into the
            // surrounding column, not the row.
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // The type label is looked up in DeviceProtocol.types by terminalType. When the lookup
            // gives null, an empty label is shown.
            val typeName = DeviceProtocol.types[device.optString("terminalType")] as String?
            Text(typeName ?: "", null, StandMuted, 12.sp, null, null, null, TextUnit.Unspecified, null, null, TextUnit.Unspecified, TextOverflow.Clip, false, 0, 0, null, null, composer, 3456, 0, 131058)
            // A terminalType of exactly smart_scale shows the growth-tracking tagline. Any other
            // value, including an empty string, shows the everyday-companion one.
            Text(if (device.optString("terminalType") == "smart_scale") "记录每一次成长" else "陪伴每一天", null, Color.Unspecified, 22.sp, null, FontWeight.SemiBold, null, TextUnit.Unspecified, null, null, TextUnit.Unspecified, TextOverflow.Clip, false, 0, 0, null, null, composer, 199680, 0, 131030)
            // The product image is chosen from terminalType, the same key used for the label and
            // the tagline.
            DeviceProductImage(device.optString("terminalType"), composer, 0)
            // The placeholder is shown when lastSeenAt is absent from device or null.
            StandDataRow(
                "最近连接",
                if (device.isNull("lastSeenAt")) "暂无连接记录" else device.optString("lastSeenAt"),
                null, composer, 6, 4)
            // Ends the trace section only when tracing is active, pairing with the start at the
            // top.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
