// Stand-in for Google Mobile Ads' ad screen (that SDK is not part of this source): a plain activity that its ads
// open with the ad's overlay parcel in the intent. The screen also keeps the parcel in its link to the ad, a binder.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

public class AdActivity extends Activity {
    private AdOverlay overlay;

    /** The ad screen's link to the ad it shows. */
    static class AdOverlay extends Binder implements IInterface {
        private final AdOverlayInfoParcel info;

        AdOverlay(AdOverlayInfoParcel info) {
            this.info = info;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlay = new AdOverlay(getIntent().getParcelableExtra(AdOverlayInfoParcel.KEY, AdOverlayInfoParcel.class));
    }
}
