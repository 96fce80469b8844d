/*
 * Pulls ad metadata out of a Google AdActivity by reflecting over its overlay parcel and web view
 * holder, then hands that metadata to waiting callbacks or a per-instance cache. extractMetadata
 * finds the overlay parcel, either in the intent bundle or by reflection. It then reads a string
 * holding the app package name, the instance id, an internal version string and a JSON object, and
 * merges them into one JSON string. Each lookup searches deeply the first time and stores the
 * route as a list of "f:"/"m:" steps in a path field, so later calls replay it with followPath.
 * storeMetadataForInstance and getMetadataForInstanceInternal meet through the shared
 * metadataCache and pendingCallbacks maps, keyed by ad type and instance id, and this class puts
 * no locking around them.
 */
package com.fyber.fairbid

import android.app.Activity
import android.os.Bundle
import android.os.IInterface
import android.os.Parcelable
import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import org.json.JSONObject
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean

/**
 * TAG only prefixes log lines; network is checked against the transparency config before any
 * metadata is stored.
 */
internal abstract class AdActivityMetadataInterceptor(private val TAG: String, override val network: String): AbstractInterceptor() {
    /**
     * Metadata that arrived while no callback was waiting; only non-empty strings are put here,
     * and nothing in this class removes them.
     */
    private val metadataCache = mutableMapOf<Pair<Constants.AdType, String>, String>()

    /**
     * Callbacks for requests made before their metadata arrived; storeMetadataForInstance answers
     * and removes them.
     */
    private val pendingCallbacks = mutableMapOf<Pair<Constants.AdType, String>, MetadataStore.MetadataCallback>()

    /**
     * Starts true; the first bundle lookup that finds no parcel sets it to false, and from then on
     * only reflection is tried.
     */
    private val checkIntentBundle = AtomicBoolean(true)

    /**
     * Used to keep only activity fields whose type directly implements a binder interface.
     */
    private val binderInterfaceClass = lazy { IInterface::class.java }

    /**
     * Once we know where the parcel is, advertise the path
     * to avoid the expensive deep search on the next injections.
     */
    private var parcelPath: List<String> = listOf()

    /**
     * Once we know where the ad type is, advertise the path
     * to avoid the expensive deep search on the next injections.
     */
    private var adTypePath: List<String> = listOf()

    /**
     * Once we know where the web view holder is, advertise the path
     * to avoid the expensive deep search on the next injections.
     */
    private var webViewHolderPath: List<String> = listOf()

    /**
     * Cached route to the parcel field whose string contains the app package name; it stays empty
     * when nothing matched, so that search runs again on the next call.
     */
    private var packageMetadataPath: List<String> = listOf()

    /**
     * Cached route to the field holding a known instance id; it stays empty after a miss, so the
     * search is repeated.
     */
    private var instanceIdPath: List<String> = listOf()

    /**
     * Holds ["none"] after a failed search, which stops both the search and the replay on later
     * calls.
     */
    private var internalVersionPath: List<String> = listOf()

    /**
     * Empty until findJsonMetadata succeeds; a miss leaves it empty and the search runs again.
     */
    private var jsonDataPath: List<String> = listOf()

    override val wasInjected : Boolean = true

    override fun getMetadataForInstanceInternal(adType: Constants.AdType,
                                                instanceId: String,
                                                callback: MetadataStore.MetadataCallback) {
        val combinedId = adType to instanceId
        val cachedMetadata = metadataCache[combinedId]
        // A cache hit needs a non-empty string; the entry stays cached, while a callback
        // registered earlier for the same key is removed without being called.
        if (cachedMetadata != null && cachedMetadata.isNotEmpty()) {
            callback.onSuccess(MetadataReport(null, cachedMetadata))
            pendingCallbacks.remove(combinedId)
        } else {
            if (DebugLogger.enabled) {
                Log.i("Snoopy", "$TAG - There was no metadata for $combinedId at this time. Waiting for the metadata until the timeout")
            }
            // Waits until storeMetadataForInstance delivers; a second request for the same key
            // replaces the earlier callback.
            pendingCallbacks[combinedId] = callback
        }
    }

    override fun storeMetadataForInstance(adType: Constants.AdType, instanceId: String, metadata: String?) {
        // Metadata for a network and ad type that the transparency config does not enable is
        // dropped.
        if (!AdTransparencyHolder.instance.metadata.forNetworkAndFormat(network, adType)) {
            return
        }
        val combinedId = adType to instanceId
        val callback = pendingCallbacks[combinedId]
        if (callback != null) {
            // A null or empty payload fails the waiting callback instead of answering it.
            if (metadata.isNullOrEmpty()) {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - Metadata received for $combinedId with a callback already waiting, but with empty content.")
                }
                callback.onError(MissingMetadataException.adNotInterceptedException)
            } else {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - Metadata received for $combinedId with a callback already waiting.")
                }
                callback.onSuccess(MetadataReport(null, metadata))
            }
            // Once a waiting callback has been answered and removed, the method returns, so that
            // metadata is never cached.
            if (pendingCallbacks.remove(combinedId) != null) {
                return
            }
        }
        // With no callback answered, only non-empty metadata is cached for later requests.
        if (!metadata.isNullOrEmpty()) {
            if (DebugLogger.enabled) {
                Log.i("Snoopy", "$TAG - Metadata received for $combinedId, storing it")
            }
            metadataCache[combinedId] = metadata
        }
    }

    /**
     * Returns the found instance id and the merged JSON string. Both are null when the activity is
     * not an AdActivity, when no overlay parcel is found, or when no web view holder is found. The
     * instance id can be null while the JSON is present.
     */
    internal fun extractMetadata(activity: Activity, knownInstanceIds: Lazy<List<String>>): Pair<String?, String?> {
        if (activity is AdActivity) {
            val adOverlayInfoParcel = findOverlayParcel(activity) ?: return null to null
            // Lazy so the parcel's field-to-string map is built at most once per call, and only if
            // a search needs it.
            val adOverlayInfoParcelMap = lazy { adOverlayInfoParcel.stringValueMap() }

            val adInstanceMetadata: String? = if (packageMetadataPath.isEmpty()) {
                // Takes the first field whose string contains the package name. For example, a
                // field named a holding "...com.example.app..." records the path ["f:a"].
                adOverlayInfoParcelMap.value.filter { it.value?.contains(activity.packageName) == true }.entries
                        .map { "f:${it.key.name}" to it.value }
                        .firstOrNull().also {
                            packageMetadataPath = listOfNotNull(it?.first)
                        }?.second
            } else {
                followPath(adOverlayInfoParcel, packageMetadataPath) as String?
            }
            adInstanceMetadata?.let {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - metadata successfully extracted from ad overlay info parcel")
                }
            }

            var foundInstanceId: String? = null
            if (instanceIdPath.isEmpty()) {
                // Takes the first parcel field whose value equals one of the known instance ids,
                // and records that field as the path.
                foundInstanceId = adOverlayInfoParcelMap.value.filter { knownInstanceIds.value.contains(it.value) }.entries.firstNotNullOfOrNull {
                    instanceIdPath = listOf("f:${it.key.name}")
                    it.value
                }
            } else {
                foundInstanceId = followPath(adOverlayInfoParcel, instanceIdPath) as String?
            }
            foundInstanceId?.let {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - instance id [${foundInstanceId}] successfully extracted from ad overlay info parcel")
                }
            }

            var internalVersion: String? = null
            if (internalVersionPath.isEmpty()) {
                // Searches at most two levels deep for a string containing "afma"; the returned
                // path ends at that string field.
                searchParcelPath(adOverlayInfoParcel, mutableSetOf(), listOf(), 0, 2)?.let {
                    internalVersion = it.second
                    internalVersionPath = it.first
                    // Both kinds of miss store ["none"], so the else-if branch below skips
                    // followPath on every later call.
                    if (internalVersion == null) {
                        // We couldn't find the internal SDK version. We can avoid the deep search on the next injections
                        internalVersionPath = listOf("none")
                    }
                } ?: run {
                    // We couldn't find the internal SDK version. We can avoid the deep search on the next injections
                    internalVersionPath = listOf("none")
                }
            } else if (internalVersionPath.first() != "none") {
                internalVersion = followPath(adOverlayInfoParcel, internalVersionPath) as String?
            }
            internalVersion?.let {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - internal version [$internalVersion] successfully extracted from ad overlay info parcel")
                }
            }

            // If no web view holder is found, the method falls through to null to null, dropping
            // any instance id and metadata already read.
            val extracted = extractWebViewHolder(adOverlayInfoParcel)
            if (extracted != null) {
                var jsonData: JSONObject? = null
                if (jsonDataPath.isEmpty()) {
                    findJsonMetadata(extracted, mutableSetOf(), listOf())?.also {
                        jsonDataPath = it.first
                        jsonData = it.second
                    }
                } else {
                    jsonData = followPath(extracted, jsonDataPath) as JSONObject?
                }
                jsonData?.also {
                    if (DebugLogger.enabled) {
                        Log.i("Snoopy", "$TAG - json data successfully extracted from web view holder")
                    }
                }
                // Falls back to an empty JSONObject. With org.json, putting a null
                // ad_instance_metadata removes that key rather than writing null, while
                // internal_version is only added when it was found.
                return foundInstanceId to (jsonData ?: JSONObject()).apply {
                    put("ad_instance_metadata", adInstanceMetadata)
                    if (internalVersion != null) {
                        put("internal_version", internalVersion)
                    }
                }.toString()
            }
        }
        // Could not get the metadata data
        return null to null
    }

    /**
     * While checkIntentBundle is set, this tries the bundle first; on a miss it turns the flag off
     * and tries reflection in the same call.
     */
    private fun findOverlayParcel(activity: AdActivity): Parcelable? {
        return if (checkIntentBundle.get()) {
            findParcelInBundle(activity.intent.extras).also {
                // This return leaves findOverlayParcel itself, not just the also block.
                if (it != null) return it
                checkIntentBundle.set(false)
            }
            //fallback to reflection
            findParcelByReflection(activity)?.apply {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - AdOverlayInfoParcel successfully extracted from the ad activity bundle")
                }
            }
        } else {
            //fallback to reflection
            findParcelByReflection(activity)?.apply {
                if (DebugLogger.enabled) {
                    Log.i("Snoopy", "$TAG - AdOverlayInfoParcel successfully extracted from the ad activity through reflection")
                }
            }
        }
    }

    /**
     * For each binder-interface field, this takes asBinder() and then the first binder field typed
     * AdOverlayInfoParcel. A hit is stored as, for example, ["f:b", "m:asBinder", "f:c"].
     */
    private fun findParcelByReflection(activity: AdActivity): Parcelable? {
        if (parcelPath.isEmpty()) {
            val activityFields = activity.javaClass.fields(filter = { field ->
                binderInterfaceClass.value in field.type.interfaces
            })
            for (field in activityFields) {
                val binderInterface = getValue<Any>(field.name, activity) as? IInterface ?: continue
                val binderField = (binderInterface.asBinder().javaClass fields binderFieldFilter).firstOrNull() ?: continue
                val parcel = getValue<Any>(binderField.name, binderInterface.asBinder()) as? Parcelable
                if (parcel != null) {
                    // We've got the ad overlay parcel, remember how we reached it
                    parcelPath = listOf("f:${field.name}", "m:asBinder", "f:${binderField.name}")
                    return parcel
                }
            }
            // A miss stores no path, so the reflective scan repeats on the next call.
            return null
        } else {
            return followPath(activity, parcelPath) as Parcelable?
        }
    }

    /**
     * Uses findAdTypePath, whose result on a miss is an empty path, so an unsuccessful search is
     * not cached.
     */
    private fun extractWebViewHolder(adOverlayInfoParcel: Parcelable): Any? {
        val webView = if (webViewHolderPath.isEmpty()) {
            val found = findAdTypePath(adOverlayInfoParcel, listOf())
            webViewHolderPath = found.first
            found.second
        } else {
            followPath(adOverlayInfoParcel, webViewHolderPath)
        }
        webView?.apply {
            if (DebugLogger.enabled) {
                Log.i("Snoopy", "$TAG - Web view holder successfully extracted")
            }
        }
        return webView
    }

    /**
     * Maps the first string ending in "_mb" to an ad type: "interstitial_mb" to INTERSTITIAL,
     * "reward_mb" to REWARDED, and anything else to UNKNOWN. A miss caches ["none"].
     */
    internal fun extractAdType(webViewHolder: Any): Constants.AdType {
        val adType = if (adTypePath.isEmpty()) {
            webViewHolder.stringValueMap()
                    .entries
                    .firstOrNull { entry ->
                        entry.value.endsWith("_mb")
                    }?.let {
                        "f:${it.key.name}" to when (it.value) {
                            "interstitial_mb" -> Constants.AdType.INTERSTITIAL
                            "reward_mb" -> Constants.AdType.REWARDED
                            else -> Constants.AdType.UNKNOWN
                        }
                    }?.apply {
                        adTypePath = listOf(first)
                    }?.second ?: run {
                        // We could not locate the ad type.
                        // We can avoid deep search on the next injections.
                        adTypePath = listOf("none")
                        if (DebugLogger.enabled) {
                            Log.i("Snoopy", "$TAG - extractAdTypeFromWebViewHolder couldn't find ad type in the ad activity")
                        }
                        Constants.AdType.UNKNOWN
                    }
        } else {
            if (DebugLogger.enabled) {
                Log.i("Snoopy", "$TAG - extractAdTypeFromWebViewHolder path is cached, not performing deep search now")
            }
            if (adTypePath.first() == "none") {
                Constants.AdType.UNKNOWN
            } else {
                // A replay that yields null or an unexpected string gives UNKNOWN.
                when (followPath(webViewHolder, adTypePath) as String?) {
                    "interstitial_mb" -> Constants.AdType.INTERSTITIAL
                    "reward_mb" -> Constants.AdType.REWARDED
                    else -> Constants.AdType.UNKNOWN
                }
            }
        }
        if (DebugLogger.enabled) {
            Log.i("Snoopy", "$TAG - Ad type [$adType] extracted from the ad activity")
        }
        return adType
    }

    companion object {
        /**
         * Matches only fields whose declared type is exactly AdOverlayInfoParcel.
         */
        private val binderFieldFilter: (Field) -> Boolean = { field ->
            field.type == AdOverlayInfoParcel::class.java
        }

        private val webViewFieldFilter: (Field) -> Boolean = { field ->
            field.type.name.startsWith("com.google.android.gms.ads.internal")
        }

        /**
         * At each level this follows the first non-null field of an internal ads type until an
         * object holds a string ending in "_mb". It returns the path to that object, not to the
         * string, or an empty path when none is found. There is no visited set; the recursion stops
         * when no such field has a value.
         */
        private fun findAdTypePath(webViewHolder: Any, path: List<String>): Pair<List<String>, Any?> {
            val webView by lazy {
                webViewHolder.javaClass.fields(webViewFieldFilter)
                        .firstNotNullOfOrNull { field -> getValue<Any>(field.name, webViewHolder)?.let { field to it } }
            }
            val containsAdType = webView?.second?.stringValueMap().orEmpty().any { entry -> entry.value.endsWith("_mb") }
            return if (containsAdType) {
                // The !! cannot fail here, because containsAdType is only true when webView is
                // non-null. For example, if holder.a.b holds "reward_mb", the result is (["f:a",
                // "f:b"], holder.a.b).
                path + "f:${webView!!.first.name}" to webView!!.second
            } else {
                webView?.second?.let {
                    findAdTypePath(it, path + "f:${webView!!.first.name}")
                } ?: (listOf<String>() to null)
            }
        }

        /**
         * Depth-limited search; visited holds field types, not objects. At each level, candidate
         * fields whose type passes both field-count checks are read first, and the path to the
         * first string containing "afma" is returned. A null result means nothing was found within
         * maxDepth.
         */
        private fun searchParcelPath(webInfo: Any, visited: MutableSet<Any?>, path: List<String>, depth: Int, maxDepth: Int): Pair<List<String>, String?>? {
            if (depth >= maxDepth) return null

            val webInfoFields = webInfo.javaClass fields { field ->
                field.type !in visited && field.type.name.startsWith("com.google.android.gms.ads.internal")
            }
            webInfoFields.forEach { webInfoField ->
                if (webInfoField.type !in visited) {
                    // Marking the type before reading it means each type is inspected at most once
                    // per search, even if several fields share it.
                    visited.add(webInfoField.type)
                    val stringFieldCount = (webInfoField.type fields NonEmptyFieldFilter).size
                    val fields = webInfoField.type fields MultiFieldFilter
                    if (stringFieldCount >= 1 && fields.size >= 2) {
                        getValue<Any>(webInfoField.name, webInfo)?.let { parcel ->
                            val handshakePath = path + "f:${webInfoField.name}"
                            parcel.stringValueMap().entries.firstOrNull{ it.value.contains("afma") }?.let { entry ->
                                return handshakePath + "f:${entry.key.name}" to entry.value
                            }
                        }
                    }
                }
            }
            // The return inside let ends the loop at the first field with a non-null value, so
            // only that one branch is searched deeper, and its result, null or not, is final.
            webInfoFields.forEach { webInfoField ->
                getValue<Any>(webInfoField.name, webInfo)?.let { innerParcel ->
                    return searchParcelPath(innerParcel, visited, path + "f:${webInfoField.name}", depth + 1, maxDepth)
                }
            }
            return null
        }

        /**
         * Replays a stored path. "f:x" reads field x, and "m:x" invokes the no-argument method x.
         * Any other prefix, such as the "none" sentinel, gives null, and so does a null at any
         * step. An empty path returns the input.
         */
        private fun followPath(input: Any, path: List<String>): Any? {
            if (path.isEmpty()) return input
            val first = path.first()
            return when (first.firstOrNull()) {
                'f' -> getValue<Any>(first.substring(2), input)?.let {
                    followPath(it, path.drop(1))
                }
                'm' -> input.javaClass.findMethod(first.substring(2))?.invoke(input)?.let {
                    followPath(it, path.drop(1))
                }
                else -> null
            }
        }

        /**
         * Checks the first key ending in "AdOverlayInfo". The value must be a Parcelable whose
         * class name equals AdOverlayInfoParcel's. If it is not, the search recurses into a nested
         * bundle under the same key; Bundle.getBundle returns null there when no bundle is
         * present, which ends the recursion.
         */
        private fun findParcelInBundle(bundle: Bundle?): Parcelable? {
            if (bundle == null)
                return null

            val key: String = bundle.keySet().firstOrNull { it.endsWith("AdOverlayInfo") } ?: return null

            // Any exception while reading the value counts as not found instead of propagating.
            val parcel = runCatching {
                (bundle.get(key) as? Parcelable)
                        ?.takeIf { it.javaClass.name == AdOverlayInfoParcel::class.java.name }
            }.getOrNull()
            return parcel ?: findParcelInBundle(bundle.getBundle(key))
        }

        // Looks for a JSONObject that contains the key "ad_html" or the ad html content,
        // otherwise searches deeper through the not yet visited field values
        private fun findJsonMetadata(webViewHolder: Any, visited: MutableSet<Any?>, path: List<String>): Pair<List<String>, JSONObject>? {
            // A JSON value matches when it has an "ad_html" key or its text contains an html or
            // doctype tag, compared case-insensitively.
            val data = webViewHolder.jsonValueMap().entries.firstOrNull { entry ->
                entry.value.has("ad_html") || entry.value.toString().let {
                    it.contains("<!DOCTYPE html>", ignoreCase = true) || it.contains("<html>", ignoreCase = true)
                }
            }
            if (data != null) {
                return path + "f:${data.key.name}" to data.value
            }
            // Depth-first over non-null field values not seen before; visited collects objects
            // across the whole search, so each object is descended into at most once, and the
            // first match wins.
            val childrenObjects = webViewHolder.nonNullFieldMap().entries.filter { it.value !in visited && it.value != null }.also {
                visited.addAll(it.map { it.value })
            }
            for (child in childrenObjects) {
                findJsonMetadata(child.value!!, visited, path + "f:${child.key.name}")?.let {
                    return it
                }
            }
            return null
        }
    }

}
