/*
 * Renders the supplies entry of the lazy home list. It shows a loading placeholder until "物资" is
 * in the loaded-section set, then the product section. Opening a product hands the Android
 * context, the product and the configured flag to openSupplyProduct.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeSuppliesItem(
    private val context: Context,
    private val supplyConfigured: MutableState<Boolean>,
    private val loadedHomeSections: MutableState<Set<String>>,
    private val isLoadingHomeData: MutableState<Boolean>,
    private val supplyProducts: MutableState<List<SupplyProduct>>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        // This uses the same gating as the checklist entry, keyed by "物资"; the early return keeps
        // the section from rendering unloaded products.
        if (!`HomeScreen$lambda$371`(loadedHomeSections).contains("物资")) {
            `HomeScreen$HomeSectionPlaceholder`(
                isLoadingHomeData,
                title = "物资",
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            return
        }

        // The configured flag is read twice: once for display during composition, and again inside
        // onOpen when a product is tapped, so the open call uses the value at tap time.
        HomeSuppliesSection(
            products = `HomeScreen$lambda$342`(supplyProducts),
            configured = `HomeScreen$lambda$344`(supplyConfigured),
            onOpen = { product ->
                openSupplyProduct(context = context, item = product, configured = `HomeScreen$lambda$344`(supplyConfigured))
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
