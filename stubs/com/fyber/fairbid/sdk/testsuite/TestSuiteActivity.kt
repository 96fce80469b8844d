// Stand-in for the ad SDK's test suite (the SDK is not part of this source): its screen opens the placement screen
// for the placement that its intent names.
package com.fyber.fairbid.sdk.testsuite

import android.app.Activity
import android.os.Bundle
import com.fyber.fairbid.BasePlacementFragment
import com.fyber.fairbid.PlacementRegistry

class TestSuiteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val placement = PlacementRegistry.getInstance().findPlacement(intent.getStringExtra("PLACEMENT_NAME"))
        if (placement == null) {
            finish()
        } else if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .add(android.R.id.content, BasePlacementFragment.FragmentFactory.create(placement, null)).commit()
        }
    }
}
