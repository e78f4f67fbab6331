/*
 * Parses a JSON plumage configuration into a PairingPlumageConfig, then builds display lists from
 * it: color names, filtered and sorted split options, and labels for chosen locus ids. It also
 * formats probabilities and timestamps for display. The parsed config is passed into the list
 * helpers. splitLabels also accepts a null config.
 */
package cn.renridor.android

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject

object PairingEngine {
    fun config(rawValue: String?, speciesName: String): PairingPlumageConfig? {
        if (rawValue.isNullOrBlank()) return null
        // A missing key, a wrong value type or malformed JSON throws inside runCatching, so the
        // whole result is null and never a partial config.
        return runCatching {
            val object_ = JSONObject(rawValue)
            val colorsArray = object_.getJSONArray("colors")
            val colors = (0 until colorsArray.length()).map { index ->
                val item = colorsArray.getJSONObject(index)
                // Only each color's name is read, and every color gets an empty map.
                PairingColor(item.getString("name"), emptyMap())
            }
            val locusObject = object_.getJSONObject("loci")
            val loci: MutableMap<String, PairingLocus> = mutableMapOf()
            val keys = locusObject.keys()
            while (keys.hasNext()) {
                val id = keys.next()
                val item = locusObject.getJSONObject(id)
                // Locus ids are the keys of the "loci" object, and incomplete is always false
                // here.
                loci[id] = PairingLocus(
                    label = item.getString("label"),
                    type = item.getString("type"),
                    incomplete = false
                )
            }
            PairingPlumageConfig(
                colors = colors,
                loci = loci,
                modelVersion = object_.getString("model_version"),
                scope = object_.getString("scope"),
                notice = object_.getString("notice")
            )
        }.getOrNull()
    }

    fun colorOptions(species: String, config: PairingPlumageConfig): List<String> {
        return config.colors.map { it.name }
    }

    fun splitOptions(
        species: String,
        config: PairingPlumageConfig,
        includeSexLinked: Boolean = true
    ): List<PlumageSplitOption> {
        // The LinkedHashMap keeps the config's locus order, but the final sort replaces that
        // order.
        val loci = LinkedHashMap<String, PairingLocus>()
        config.loci.forEach { (id, locus) ->
            if (includeSexLinked || locus.type != "sex-linked") loci[id] = locus
        }
        return loci.map { (id, locus) ->
            PlumageSplitOption(
                id,
                locus.label
            )
        }.sortedBy { it.name }
    }

    fun splitLabels(config: PairingPlumageConfig?, ids: List<String>): List<String> =
        ids.mapNotNull { config?.loci?.get(it)?.label }

    fun formatProbability(value: Double): String {
        // Whole numbers print without decimals, so 3.0 gives "3" and 12.5 gives "12.50".
        // Locale.ROOT keeps the decimal point as a dot.
        return if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(Locale.ROOT, value)
    }

    fun displayTime(millis: Long?): String {
        // Null, zero and negative values give an empty string.
        if (millis == null || millis <= 0L) return ""
        // The system default time zone is used, and any failure while formatting also returns an
        // empty string.
        return runCatching {
            Instant.ofEpochMilli(millis)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA))
        }.getOrDefault("")
    }
}
