/*
 * Shows one placement's ad instances in a sectioned list and updates their rows and the
 * request-status indicators as load events arrive from the EventBus. The receivers are registered
 * in onCreate and removed in onDestroy. Each receiver turns an event's enum ordinal into an
 * InstanceStatus, rebuilds the matching instance list with updateInstances and hands it to that
 * list's adapter. loadPlacementData must run before anything reads testSuitePlacement or
 * testSuiteAdUnit. onViewCreated creates the views, the adapters and the composite list.
 * Subclasses build the ad request itself through refreshPlacement and may add their own receivers.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Adapter
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.InternalServiceLocator
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Locale

abstract class BasePlacementFragment : Fragment() {
    /**
     * Assigned by loadPlacementData. Reading it, or any other lateinit field here, before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var testSuitePlacement: Placement2
    lateinit var testSuiteAdUnit: AdUnit2
    lateinit var waterfallInstancesListAdapter: InstancesAdapter
    lateinit var programmaticInstancesAdapter: InstancesAdapter
    lateinit var nonTraditionalInstancesListAdapter: InstancesAdapter
    lateinit var instancesListView: ListView
    lateinit var placementRequestStatus: RequestStatusViews
    lateinit var auctionSummary: AuctionSummaryViews
    lateinit var auctionNoFillContainer: View
    /**
     * Looked up by placement name both when loading data and in onResume, which closes the screen
     * once the name is gone.
     */
    val placementRegistry =
        PlacementRegistry.getInstance()
    /**
     * Working copies of the ad unit's lists. Each event replaces one of them with an updated copy,
     * and loadPlacementData resets all three from testSuiteAdUnit.
     */
    var waterfallInstances: List<Instance> = emptyList()
    var programmaticInstances: List<Instance> = emptyList()
    var nonTraditionalInstances: List<Instance> = emptyList()

    /**
     * Handles programmatic load progress. It returns true, which under the Handler.Callback
     * contract marks the message as handled.
     */
    val pmnLoadHandler = Handler.Callback { message: Message ->
        val pmnLoadStatus = message.obj as PmnLoadStatus
        val networkName = pmnLoadStatus.networkName
        val instanceId = pmnLoadStatus.instanceId
        val loadState = pmnLoadStatus.state
        // The mapping depends on the declaration order of the load-state enum; for example,
        // ordinal 2 gives LOAD_FAILURE. Any ordinal above 4 throws.
        val instanceStatus = when (loadState.ordinal) {
            0 -> InstanceStatus.LOADING
            1 -> InstanceStatus.LOAD_SUCCESS
            2 -> InstanceStatus.LOAD_FAILURE
            3 -> InstanceStatus.LOAD_TIMEOUT
            4 -> InstanceStatus.UNKNOWN_ERROR
            else -> throw NoWhenBranchMatchedException()
        }

        with(placementRequestStatus) {
            // Ordinal 0 also switches the programmatic phase to active. Ordinals 2, 3 and 4 share
            // one failure icon. An unlisted ordinal would leave the indicator untouched.
            when (loadState.ordinal) {
                0 -> {
                    programmaticIndicator.visibility = View.VISIBLE
                    programmaticLabel.setTextColor(activeTextColor)
                    programmaticStatusIcon.visibility = View.VISIBLE
                    programmaticStatusIcon.setImageDrawable(
                        programmaticStatusIcon.resources.getDrawable(R.drawable.fb_instance_requesting)
                    )
                }
                1 -> {
                    programmaticStatusIcon.visibility = View.VISIBLE
                    programmaticStatusIcon.setImageDrawable(
                        programmaticStatusIcon.resources.getDrawable(R.drawable.fb_instance_fill)
                    )
                }
                2, 3, 4 -> {
                    programmaticStatusIcon.visibility = View.VISIBLE
                    programmaticStatusIcon.setImageDrawable(
                        programmaticStatusIcon.resources.getDrawable(R.drawable.fb_instance_failure)
                    )
                }
            }
        }
        // The field is reassigned before the adapter is fed, so the next event builds on this
        // update rather than on the older list.
        programmaticInstances = updateInstances(
            programmaticInstances,
            networkName,
            instanceId,
            instanceStatus
        )

        programmaticInstancesAdapter.setInstances(programmaticInstances)
        scrollToInstance(instanceId)
        true
    }
    /**
     * Handles the status of single waterfall line items. It uses the same ordinal-to-status table
     * as the non-traditional handler.
     */
    val waterfallLineItemHandler =
        Handler.Callback { message: Message ->
            val lineItemState =
                message.obj as Waterfall.LineItemState
            val networkName = lineItemState.networkName
            val instanceId = lineItemState.instanceId
            val lineItemStatus = lineItemState.state

            val instanceStatus = when (lineItemStatus.ordinal) {
                0 -> InstanceStatus.REQUESTING
                1 -> InstanceStatus.FILL
                2 -> InstanceStatus.NO_FILL
                3 -> InstanceStatus.TIMEOUT
                4 -> InstanceStatus.SKIPPED
                5 -> InstanceStatus.CAPPED
                6 -> InstanceStatus.ADAPTER_ERROR
                7 -> InstanceStatus.UNSUPPORTED_AD_TYPE
                else -> throw NoWhenBranchMatchedException()
            }
            // The updated list is stored through also and passed to the adapter in one expression.
            waterfallInstancesListAdapter.setInstances(
                updateInstances(
                    waterfallInstances,
                    networkName,
                    instanceId,
                    instanceStatus
                ).also {
                    waterfallInstances = it
                })

            // A skipped line item still gets its row updated, but the list is not scrolled to it.
            if (lineItemStatus != Waterfall.LineItemStatus.SKIPPED) {
                scrollToInstance(instanceId)
            }
            true
        }
    /**
     * arg1 carries the placement id, so events for other placements are ignored. Ordinals 2 and 3
     * both show the failure icon, and any other ordinal makes the icon visible without changing
     * its image.
     */
    val auctionFinishHandler =
        Handler.Callback { message: Message ->
            val placementId = message.arg1
            val auctionFinishState = message.obj as AuctionFinishState
            if (testSuitePlacement.id == placementId) {
                with(placementRequestStatus) {
                    auctionStatusIcon.visibility = View.VISIBLE
                    when (auctionFinishState.ordinal) {
                        0 -> auctionStatusIcon.setImageDrawable(
                            auctionStatusIcon.resources.getDrawable(R.drawable.fb_instance_fill)
                        )
                        1 -> auctionStatusIcon.setImageDrawable(
                            auctionStatusIcon.resources.getDrawable(R.drawable.fb_instance_no_fill)
                        )
                        2, 3 -> auctionStatusIcon.setImageDrawable(
                            auctionStatusIcon.resources.getDrawable(R.drawable.fb_instance_failure)
                        )
                    }
                }
            }
            true
        }
    /**
     * Besides setting the waterfall result icon, this marks the auction phase as active with a
     * requesting icon. Only events whose arg1 matches this placement's id have any effect.
     */
    val waterfallFinishHandler =
        Handler.Callback { message: Message ->
            val placementId = message.arg1
            val waterfallFinishState = message.obj as Waterfall.FinishState
            if (testSuitePlacement.id == placementId) {
                with(placementRequestStatus) {
                    waterfallStatusIcon.visibility = View.VISIBLE
                    when (waterfallFinishState.ordinal) {
                        0 -> waterfallStatusIcon.setImageDrawable(
                            waterfallStatusIcon.resources.getDrawable(R.drawable.fb_instance_fill)
                        )
                        1 -> waterfallStatusIcon.setImageDrawable(
                            waterfallStatusIcon.resources.getDrawable(R.drawable.fb_instance_no_fill)
                        )
                        2 -> waterfallStatusIcon.setImageDrawable(
                            waterfallStatusIcon.resources.getDrawable(R.drawable.fb_instance_timeout)
                        )
                    }

                    // The auction starts once the waterfall has finished
                    auctionIndicator.visibility = View.VISIBLE
                    auctionLabel.setTextColor(activeTextColor)
                    auctionStatusIcon.visibility = View.VISIBLE
                    auctionStatusIcon.setImageDrawable(
                        auctionStatusIcon.resources.getDrawable(R.drawable.fb_instance_requesting)
                    )
                }
            }
            true
        }

    /**
     * The message payload is ignored; the subclass decides how to rebuild the placement.
     */
    val requestingHandler = Handler.Callback { message: Message ->
        refreshPlacement()
        true
    }

    /**
     * Unlike the waterfall handler, this one passes the event's price, so the matched row also
     * gets its winningPrice. It does not scroll the list.
     */
    val nonTraditionalLineItemHandler =
        Handler.Callback { message: Message ->
            val nonTraditionalLineItemState =
                message.obj as NonTraditionalNetworksRequest.NonTraditionalLineItemState
            val networkName = nonTraditionalLineItemState.networkName
            val instanceId = nonTraditionalLineItemState.instanceId
            val lineItemStatus = nonTraditionalLineItemState.state
            val price = nonTraditionalLineItemState.price
            val instanceStatus = when (lineItemStatus.ordinal) {
                0 -> InstanceStatus.REQUESTING
                1 -> InstanceStatus.FILL
                2 -> InstanceStatus.NO_FILL
                3 -> InstanceStatus.TIMEOUT
                4 -> InstanceStatus.SKIPPED
                5 -> InstanceStatus.CAPPED
                6 -> InstanceStatus.ADAPTER_ERROR
                7 -> InstanceStatus.UNSUPPORTED_AD_TYPE
                else -> throw NoWhenBranchMatchedException()
            }
            nonTraditionalInstancesListAdapter.setInstances(
                updateInstances(
                    nonTraditionalInstances,
                    networkName,
                    instanceId,
                    instanceStatus,
                    price
                ).also {
                    nonTraditionalInstances = it
                })
            true
        }

    /**
     * Here the placement id arrives as the message object, not in arg1. All three phases are first
     * reset to inactive and hidden, and then only the waterfall phase is shown as requesting.
     */
    val requestingStatusHandler =
        Handler.Callback { message: Message ->
            if (testSuitePlacement.id == message.obj as Int) {
                with(placementRequestStatus) {
                    waterfallLabel.setTextColor(inactiveTextColor)
                    waterfallStatusIcon.visibility = View.GONE
                    waterfallIndicator.visibility = View.GONE
                    auctionLabel.setTextColor(inactiveTextColor)
                    auctionStatusIcon.visibility = View.GONE
                    auctionIndicator.visibility = View.GONE
                    programmaticLabel.setTextColor(inactiveTextColor)
                    programmaticStatusIcon.visibility = View.GONE
                    programmaticIndicator.visibility = View.GONE

                    waterfallIndicator.visibility = View.VISIBLE
                    waterfallLabel.setTextColor(activeTextColor)
                    waterfallStatusIcon.visibility = View.VISIBLE
                    waterfallStatusIcon.setImageDrawable(
                        waterfallStatusIcon.resources.getDrawable(R.drawable.fb_instance_requesting)
                    )
                }
            }
            true
        }

    /**
     * Subclasses may override this; the base always answers false.
     */
    open val isMrec: Boolean
        get() = false

    abstract fun refreshPlacement()

    abstract fun registerExtraEvents()

    abstract fun unregisterExtraEvents()

    /**
     * Hides the summary, no-fill and status containers, then reloads the lists from the registry.
     * Any per-instance statuses applied by the handlers are therefore discarded.
     */
    open fun resetStatusViews() {
        auctionSummary.container.visibility = View.GONE
        auctionNoFillContainer.visibility = View.GONE
        placementRequestStatus.container.visibility = View.GONE
        with(placementRequestStatus) {
            waterfallLabel.setTextColor(inactiveTextColor)
            waterfallStatusIcon.visibility = View.GONE
            waterfallIndicator.visibility = View.GONE
            auctionLabel.setTextColor(inactiveTextColor)
            auctionStatusIcon.visibility = View.GONE
            auctionIndicator.visibility = View.GONE
            programmaticLabel.setTextColor(inactiveTextColor)
            programmaticStatusIcon.visibility = View.GONE
            programmaticIndicator.visibility = View.GONE
        }
        refreshData()
    }

    /**
     * An unknown placement name falls back to dummyPlacement. An ad unit whose adUnitId equals the
     * argument is chosen, otherwise the first one; first() throws NoSuchElementException if a
     * placement has no ad units.
     */
    fun loadPlacementData() {
        testSuitePlacement = placementRegistry.findPlacement(arguments.getString("PLACEMENT_NAME"))
            ?: dummyPlacement
        val adUnitId = arguments.getString("AD_UNIT_ID")
        testSuiteAdUnit =
            testSuitePlacement.adUnits.find { it.adUnitId == adUnitId } ?: testSuitePlacement.adUnits.first()
        waterfallInstances = testSuiteAdUnit.waterfallInstances
        programmaticInstances = testSuiteAdUnit.programmaticInstances
        nonTraditionalInstances = testSuiteAdUnit.nonTraditionalInstances
    }

    /**
     * Pushes the current working lists into their adapters without reloading them from the
     * registry.
     */
    fun refreshAdapters() {
        waterfallInstancesListAdapter.setInstances(waterfallInstances)
        programmaticInstancesAdapter.setInstances(programmaticInstances)
        nonTraditionalInstancesListAdapter.setInstances(nonTraditionalInstances)
    }

    /**
     * Open so subclasses can add their own reloading around the base load-and-push.
     */
    open fun refreshData() {
        loadPlacementData()
        refreshAdapters()
    }

    /**
     * requireViewById throws if the layout lacks either id. Back pops one back-stack entry, while
     * close finishes the whole activity.
     */
    fun setupClickListeners(view: View) {
        val backButton =
            view.requireViewById<View>(R.id.back)
        backButton.setOnClickListener { activity.fragmentManager.popBackStack() }

        val closeImageButton = view.requireViewById<View>(R.id.TestSuite_CloseImageButton)
        closeImageButton.setOnClickListener { activity.finish() }
    }

    /**
     * The handlers registered here write to views and adapters that are only assigned in
     * onViewCreated. They are removed in onDestroy, so a view remade from the back stack still
     * gets them.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.registerReceiver(16, requestingHandler)
        EventBus.registerReceiver(36, nonTraditionalLineItemHandler)
        EventBus.registerReceiver(17, waterfallFinishHandler)
        EventBus.registerReceiver(18, waterfallLineItemHandler)
        EventBus.registerReceiver(6, requestingStatusHandler)
        EventBus.registerReceiver(19, pmnLoadHandler)
        EventBus.registerReceiver(20, auctionFinishHandler)
        registerExtraEvents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because the headers below read testSuitePlacement and testSuiteAdUnit.
        loadPlacementData()
        setupClickListeners(view)

        val header = view.requireViewById<TextView>(R.id.placements_header)
        header.text = testSuitePlacement.adType.toString().uppercase(Locale.getDefault())

        val header2 = view.requireViewById<TextView>(R.id.placements_header_2)
        header2.text = testSuitePlacement.name

        val header3 = view.requireViewById<TextView>(R.id.placements_header_3)
        header3.text = this.getString(
            R.string.fb_ts_network_placement_details_header_placement_id,
            testSuitePlacement.placementId
        )

        // The sub-header is shown only when the factory stored an ad unit id.
        if (arguments.getString("AD_UNIT_ID") != null) {
            val subHeader2 = view.requireViewById<TextView>(R.id.placements_sub_header_2)
            subHeader2.text = testSuiteAdUnit.adUnitName
            subHeader2.visibility = View.VISIBLE
        }

        auctionNoFillContainer = view.requireViewById(R.id.auction_summary_no_fill_container)
        auctionSummary = AuctionSummaryViews(view)
        placementRequestStatus = RequestStatusViews(view)
        instancesListView = view.requireViewById(R.id.instances_within_placement_info_list)

        val inflater = LayoutInflater.from(view.context)
        waterfallInstancesListAdapter = InstancesAdapter(inflater)
        programmaticInstancesAdapter = InstancesAdapter(inflater)
        nonTraditionalInstancesListAdapter = InstancesAdapter(inflater)
        // The adapters are filled before sections are chosen, since each section is added only if
        // its adapter holds instances.
        refreshAdapters()

        // Sections are added in the order non-traditional, waterfall, programmatic. The position
        // arithmetic in scrollToInstance assumes this order.
        val adapters = ArrayList<Adapter>()
        if (nonTraditionalInstancesListAdapter.instances.isNotEmpty()) {
            adapters.add(
                createSection(
                    activity.getString(R.string.fb_ts_non_traditional_instances_header),
                    nonTraditionalInstancesListAdapter
                )
            )
        }
        if (waterfallInstancesListAdapter.instances.isNotEmpty()) {
            adapters.add(
                createSection(
                    activity.getString(R.string.fb_ts_waterfall_instances_header),
                    waterfallInstancesListAdapter
                )
            )
        }
        if (programmaticInstancesAdapter.instances.isNotEmpty()) {
            adapters.add(
                createSection(
                    activity.getString(R.string.fb_ts_waterfall_bidding_instances_header),
                    programmaticInstancesAdapter
                )
            )
        }
        // With every list empty, a single header-only section with a null adapter is shown
        // instead.
        if (adapters.isEmpty()) {
            adapters.add(
                createSection(
                    activity.getString(R.string.fb_ts_waterfall_instances_empty_header),
                    null
                )
            )
        }

        val compositeAdapter = CompositeAdapter()
        compositeAdapter.setAdapters(adapters)
        instancesListView.adapter = compositeAdapter

        // A screen-shown analytics event is sent with only the ad type and placement id filled in,
        // and enabled set to false.
        val analyticsReporter = InternalServiceLocator.analyticsProvider.get()
        val event = analyticsReporter.eventFactory.createEvent(EventType.TEST_SUITE_PLACEMENT_SCREEN_SHOWN)
        val placementData = PlacementEventData(
            null,
            null,
            AdTypeConverter.toInt(testSuitePlacement.adType),
            testSuitePlacement.id,
            null,
            null
        )
        placementData.enabled = false
        event.placementData = placementData
        EventSubmitter.submit(analyticsReporter.eventQueue, event, "event", event, false)
    }

    /**
     * Builds one section: a non-selectable header row whose text and data are both the given
     * string, followed by the adapter's rows. The header is inflated with the list as parent,
     * without being attached, so the list's layout params apply.
     */
    fun createSection(data: String, adapter: InstancesAdapter?) =
        Section(
            ArrayList(
                setOf(
                    instancesListView
                        .FixedViewInfo()
                        .apply {
                            view =
                                LayoutInflater.from(activity).inflate(
                                    R.layout.fb_row_section_header,
                                    instancesListView,
                                    false
                                )
                            (view as TextView).text = data
                            isSelectable = false
                            this@apply.data = data
                        })
            ), adapter
        )

    /**
     * Positions assume the non-traditional section, if any, comes first, and the waterfall header
     * always comes before waterfall rows. The lookup uses testSuiteAdUnit's lists, since
     * updateInstances keeps each list's order and instance ids.
     */
    fun scrollToInstance(id: String) {
        // List positions account for the header row of each section shown before the instance
        val indexNonTraditional = if (nonTraditionalInstances.isNotEmpty()) 1 else 0
        if (indexNonTraditional != 0) {
            testSuiteAdUnit.nonTraditionalInstances.find { it.instanceId == id }?.let { item ->
                return instancesListView.smoothScrollToPosition(testSuiteAdUnit.nonTraditionalInstances.indexOf(item) + indexNonTraditional)
            }
        }
        // Example: with 2 non-traditional instances, waterfall index 0 maps to 0 + 1 + 2 + 1 = 4.
        // Rows 0 to 2 are the first section, and row 3 is the waterfall header.
        testSuiteAdUnit.waterfallInstances.find { it.instanceId == id }?.let { item ->
            return instancesListView.smoothScrollToPosition(testSuiteAdUnit.waterfallInstances.indexOf(item) + indexNonTraditional + nonTraditionalInstances.size + 1)
        }
        // Example: with 2 non-traditional and 3 waterfall instances, programmatic index 0 maps to
        // 0 + 1 + 2 + (3 + 1) + 1 = 8, counting both earlier headers and the programmatic header
        // at row 7.
        testSuiteAdUnit.programmaticInstances.find { it.instanceId == id }?.let { item ->
            return instancesListView.smoothScrollToPosition(testSuiteAdUnit.programmaticInstances.indexOf(item) + indexNonTraditional + nonTraditionalInstances.size + (if (testSuiteAdUnit.waterfallInstances.isNotEmpty()) testSuiteAdUnit.waterfallInstances.size + 1 else 0) + 1)
        }
        instancesListView.smoothScrollToPosition(-1)
    }

    /**
     * Leaves this screen only, not the activity.
     */
    fun closeScreen() {
        activity.fragmentManager.popBackStack()
    }

    /**
     * Unregisters with the same ids and the same handler objects that onCreate registered, plus
     * the subclass's own receivers.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregisterReceiver(16, requestingHandler)
        EventBus.unregisterReceiver(36, nonTraditionalLineItemHandler)
        EventBus.unregisterReceiver(17, waterfallFinishHandler)
        EventBus.unregisterReceiver(18, waterfallLineItemHandler)
        EventBus.unregisterReceiver(6, requestingStatusHandler)
        EventBus.unregisterReceiver(19, pmnLoadHandler)
        EventBus.unregisterReceiver(20, auctionFinishHandler)
        unregisterExtraEvents()
    }

    /**
     * If the placement has disappeared from the registry, for example while another screen was
     * shown, this screen is popped instead of showing dummy data.
     */
    final override fun onResume() {
        super.onResume()
        if (placementRegistry.findPlacement(arguments.getString("PLACEMENT_NAME")) == null) {
            closeScreen()
        }
    }

    /**
     * Banner placements get BannerPlacementFragment with an extra IS_MREC flag, and every other ad
     * type gets PlacementFragment. AD_UNIT_ID is stored only for a non-null ad unit, and
     * onViewCreated uses its presence to show the sub-header.
     */
    object FragmentFactory {
        @JvmStatic
        fun create(placement: Placement2, adUnit: AdUnit2?): BasePlacementFragment {
            val adUnitId = adUnit?.adUnitId
            return if (placement.adType == Constants.AdType.BANNER) {
                val fragment = BannerPlacementFragment()
                val bundle = Bundle()
                bundle.putString("PLACEMENT_NAME", placement.name)
                if (adUnitId != null) {
                    bundle.putString("AD_UNIT_ID", adUnitId)
                }
                bundle.putBoolean("IS_MREC", placement.isMrec)
                fragment.arguments = bundle
                fragment
            } else {
                val fragment = PlacementFragment()
                val bundle = Bundle()
                bundle.putString("PLACEMENT_NAME", placement.name)
                if (adUnitId != null) {
                    bundle.putString("AD_UNIT_ID", adUnitId)
                }
                fragment.arguments = bundle
                fragment
            }
        }
    }

    companion object {
        /**
         * Used when the placement name is not found. Its single empty ad unit lets first() succeed
         * and leaves every list empty, which yields the placeholder section.
         */
        val dummyPlacement =
            Placement2(
                name = "Dummy placement",
                id = -1,
                adType = Constants.AdType.UNKNOWN,
                adUnits = listOf(
                    AdUnit2(
                        id = -1,
                        adUnitName = "Dummy AdUnit",
                        waterfallInstances = emptyList(),
                        programmaticInstances = emptyList(),
                        nonTraditionalInstances = emptyList()
                    )
                ),
                isMrec = false
            )

        // Runs the given function on the main thread after a short delay
        @JvmStatic
        fun runOnMainThreadDelayed(function: () -> Unit) {
            // Posts to the main looper after 500 ms, so it may be called from any thread.
            Handler(Looper.getMainLooper()).postDelayed({ function() }, 500L)
        }

        /**
         * Returns a new list in which every element is a copy. Only elements matching both
         * instanceId and network name get the new status, and winningPrice is replaced only when
         * non-null. Example: updating id "a" on network "X" to FILL with price 1.5 changes only
         * that row and leaves a same-id row on network "Y" as it was.
         */
        @JvmStatic
        fun updateInstances(
            instances: List<Instance>,
            instanceNetworkName: String,
            instanceId: String,
            instanceStatus: InstanceStatus,
            winningPrice: Double? = null
        ): ArrayList<Instance> = instances.map {
            if (it.instanceId == instanceId && it.networkName == instanceNetworkName) {
                if (winningPrice != null) {
                    it.copy(status = instanceStatus, winningPrice = winningPrice)
                } else {
                    it.copy(status = instanceStatus)
                }
            } else {
                it.copy()
            }
        }.let { ArrayList(it) }
    }
}
