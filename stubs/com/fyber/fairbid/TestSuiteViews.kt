// Stand-in for the ad SDK's test-suite placement screen views (the SDK is not part of this source): the list of a
// placement's instances in sections, the request stages, and the small concrete placement screens.
package com.fyber.fairbid

import android.database.DataSetObserver
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** One row an instance: network, instance id, and the status and price of its last request. */
class InstancesAdapter(private val inflater: LayoutInflater) : BaseAdapter() {
    var instances: List<Instance> = emptyList()
        private set

    fun setInstances(instances: List<Instance>) {
        this.instances = instances
        notifyDataSetChanged()
    }

    override fun getCount() = instances.size
    override fun getItem(position: Int) = instances[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = (convertView ?: inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val instance = instances[position]
        view.text = listOfNotNull(instance.networkName, instance.instanceId, instance.status, instance.winningPrice)
            .joinToString(" ")
        return view
    }
}

/** A header row followed by the adapter's rows. */
class Section(headers: ArrayList<ListView.FixedViewInfo>, adapter: ListAdapter?) :
    HeaderViewListAdapter(headers, null, adapter)

/** The rows of its adapters one after the other. */
class CompositeAdapter : BaseAdapter() {
    private var adapters: List<Adapter> = emptyList()

    fun setAdapters(adapters: List<Adapter>) {
        this.adapters = adapters
        notifyDataSetChanged()
    }

    private fun <T> at(position: Int, use: (Adapter, Int) -> T): T {
        var rest = position
        for (adapter in adapters) {
            if (rest < adapter.count) return use(adapter, rest)
            rest -= adapter.count
        }
        throw IndexOutOfBoundsException("position $position of $count")
    }

    override fun getCount() = adapters.sumOf { it.count }
    override fun getItem(position: Int): Any? = at(position) { adapter, p -> adapter.getItem(p) }
    override fun getItemId(position: Int) = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        at(position) { adapter, p -> adapter.getView(p, null, parent) }
    // Rows are not recycled across sections; header rows stay headers
    override fun getItemViewType(position: Int) =
        at(position) { adapter, p -> minOf(adapter.getItemViewType(p), IGNORE_ITEM_VIEW_TYPE) }
    override fun areAllItemsEnabled() = false
    override fun isEnabled(position: Int) = at(position) { adapter, p -> (adapter as ListAdapter).isEnabled(p) }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
        adapters.forEach { it.registerDataSetObserver(observer) }
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
        adapters.forEach { it.unregisterDataSetObserver(observer) }
    }
}

/** The request's stages: waterfall, auction and programmatic, each with its indicator, label and status icon. */
class RequestStatusViews(view: View) {
    val container: View = view.requireViewById(R.id.fb_ts_request_status)
    val activeTextColor = Color.WHITE
    val inactiveTextColor = Color.GRAY
    val waterfallLabel: TextView = view.requireViewById(R.id.fb_ts_waterfall_label)
    val waterfallStatusIcon: ImageView = view.requireViewById(R.id.fb_ts_waterfall_icon)
    val waterfallIndicator: View = view.requireViewById(R.id.fb_ts_waterfall_indicator)
    val auctionLabel: TextView = view.requireViewById(R.id.fb_ts_auction_label)
    val auctionStatusIcon: ImageView = view.requireViewById(R.id.fb_ts_auction_icon)
    val auctionIndicator: View = view.requireViewById(R.id.fb_ts_auction_indicator)
    val programmaticLabel: TextView = view.requireViewById(R.id.fb_ts_programmatic_label)
    val programmaticStatusIcon: ImageView = view.requireViewById(R.id.fb_ts_programmatic_icon)
    val programmaticIndicator: View = view.requireViewById(R.id.fb_ts_programmatic_indicator)
}

class AuctionSummaryViews(view: View) {
    val container: View = view.requireViewById(R.id.fb_ts_auction_summary)
}

/** The placement screen: a new request starts its stages afresh. */
open class PlacementFragment : BasePlacementFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fb_fragment_placement, container, false)

    override fun refreshPlacement() {
        resetStatusViews()
        placementRequestStatus.container.visibility = View.VISIBLE
    }

    override fun registerExtraEvents() {}

    override fun unregisterExtraEvents() {}
}

class BannerPlacementFragment : PlacementFragment() {
    override val isMrec: Boolean
        get() = arguments.getBoolean("IS_MREC")
}
