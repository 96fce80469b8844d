// Stand-in for the FairBid SDK's configuration types (outside code): keyed settings with defaults, ad units, fallback
// modes and reasons, and the SDK's privacy settings.
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.concurrent.ConcurrentHashMap

// Settings by key; a key that is not set gives the caller's default
open class ConfigValues(private val values: Map<String, Any?> = emptyMap()) {
    fun get(key: String): Any? = values[key]

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = (values[key] as T?) ?: default
}

class RequestCooldownConfig(values: Map<String, Any?>?) : ConfigValues(values.orEmpty())

class OdtConfig(values: Map<String, Any?>?) : ConfigValues(values.orEmpty())

class SdkConfig(values: Map<String, Any?>) : ConfigValues(values)

fun interface CappingRule {
    fun isCapped(adUnitId: Int, store: ImpressionsStore): Boolean
}

class AdUnit(
    val id: Int,
    val name: String,
    val url: String,
    val networkModels: List<NetworkModel>,
    val configuration: ConfigValues = ConfigValues(),
    val cappingRules: List<CappingRule> = emptyList()
) {
    companion object {
        @JvmField
        val DUMMY = AdUnit(-1, "dummy", "", emptyList())
    }
}

class AdUnitData(val adUnitId: Int)

// The fallback modes, in the order their ordinals are read
enum class FallbackMode { WATERFALL, EXCHANGE, WATERFALL_AFTER_EXCHANGE, PRICE, NONE }

enum class FallbackReason(val value: String?) { AUCTION("auction") }

object Settings {
    class Privacy {
        val trackingIdEnabled = true
        @Volatile
        var gdprConsent = -1
    }

    class Parameters {
        val map: MutableMap<String, Any> = ConcurrentHashMap()
    }

    val privacy = Privacy()
    val parameters = Parameters()

    @JvmStatic
    var ccpaUsPrivacyString: String? = null

    // 1 given, 0 refused, -1 not known
    @JvmStatic
    fun setGdprConsent(consent: Int, context: Context) {
        privacy.gdprConsent = consent
    }
}
