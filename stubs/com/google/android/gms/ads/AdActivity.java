// Stand-in for Google Mobile Ads' ad screen (that SDK is not part of this source): a plain activity that its ads
// open with the ad's overlay parcel in the intent.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
