// Stand-in for the FairBid SDK's adapter pool and adapter configuration (outside code).
package com.fyber.fairbid.mediation.adapter

import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap

// The initialised adapters by network name; with onlyStarted, only those that have started
class AdapterPool {
    private val adapters = ConcurrentHashMap<String, NetworkAdapter>()

    fun add(adapter: NetworkAdapter) {
        adapters[adapter.canonicalName] = adapter
    }

    fun getAdapter(canonicalName: String, onlyStarted: Boolean) = adapters[canonicalName]?.takeIf { !onlyStarted || it.isAdapterStarted }
}

class AdapterConfiguration(private val values: Map<String, String> = emptyMap()) {
    fun getValue(key: String) = values[key]
}
