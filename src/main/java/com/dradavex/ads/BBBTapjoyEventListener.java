/*
 * Forwards user-level settings from the event broadcaster to the Tapjoy SDK: user ID,
 * child-directed status and data-tracking consent.
 */
package com.dradavex.ads;

import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

public class BBBTapjoyEventListener extends BBBEventListener {

    public BBBTapjoyEventListener(){
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(), "()");
    }

    public void setUserId(String userId){
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(), "setUserId: " + userId);
        // Ignored until the SDK is connected; BBBTapjoy sets the mediator's user ID again once a
        // connection succeeds.
        if( Tapjoy.isConnected() ) {
            Tapjoy.setUserID(userId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                }

                @Override
                public void onSetUserIDFailure(String error) {
                }
            });
        }
    }

    public void setUserAge(int age){
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(), "setUserAge: " + age);
        // The age value is not used; only the mediator's child-directed setting decides, and when
        // it is set the user is marked below consent age and the advertising ID is opted out.
        if(BBBMediator.isChildDirected()) {
            Tapjoy.getPrivacyPolicy().setBelowConsentAge(TJStatus.TRUE);
            Tapjoy.optOutAdvertisingID(BBBAds.getContext(),true);
        }
    }

    public void giveDataTrackingConsent(boolean consent) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(), "giveDataTrackingConsent: " + consent);
        final TJPrivacyPolicy privacy = Tapjoy.getPrivacyPolicy();

        // Consent maps directly to TJStatus.TRUE or FALSE; a true call after a false one leaves
        // the US privacy string set below unchanged.
        if( consent ) {
            privacy.setUserConsent(TJStatus.TRUE);
        } else {
            privacy.setUserConsent(TJStatus.FALSE);
        }

        // IAB US Privacy string marking the user as opted out
        if( !consent )
            privacy.setUSPrivacy("1YYY");

    }

    @Override
    public String getClassName() {
        return "BBBTapjoyEventListener";
    }
}
