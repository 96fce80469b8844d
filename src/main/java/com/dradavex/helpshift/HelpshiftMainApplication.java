/*
 * Wraps the Helpshift support SDK: onCreate builds the shared config map and passes it to
 * _BOUNDARY.install, and the static methods reuse that same map to open FAQ screens, attach custom
 * issue fields and switch privacy settings. config is only created in onCreate and mActivity only
 * in setActivity, so the static calls expect the application to have started and an activity to be
 * registered first. Login, logout and language changes are queued on HSContext's threading service
 * and happen only after verifyInstall succeeds.
 */
package com.dradavex.helpshift;

import _COROUTINE._BOUNDARY;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.helpshift.Helpshift$12;
import com.helpshift.Helpshift$13;
import com.helpshift.Helpshift$8;
import com.helpshift.UnsupportedOSVersionException;
import com.helpshift.core.HSContext;
import com.helpshift.log.HSLogger;

import java.util.HashMap;

import okio._UtilKt;

public class HelpshiftMainApplication extends Application {

    /**
     * Activity handed to every FAQ screen call; it stays null until setActivity runs and holds
     * whichever activity was registered last.
     */
    public static Activity mActivity;
    /**
     * Changed in place by the FAQ, login, setLastBBBId and setUserAge methods, so each later SDK
     * call sees every earlier change.
     */
    public static HashMap config;
    public static HashMap userData;
    /**
     * Custom issue fields keyed by field name, each a map of "type" and "value"; it is never
     * cleared, so fields from an earlier login stay until the same key is written again.
     */
    public static final HashMap cifMap = new HashMap();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("HelpshiftMainApp", "onCreate");

        config = new HashMap();
        config.put("fullPrivacy", Boolean.TRUE);
        config.put("enableContactUs", "AFTER_MARKING_ANSWER_UNHELPFUL");

        // An UnsupportedOSVersionException is only logged, so onCreate still completes.
        try {
            _BOUNDARY.install(this, config);
        } catch (UnsupportedOSVersionException e) {
            Log.d("HelpshiftMainApp", "onCreate exception caught:"+e);
        }
    }
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void openFAQ() {
        // Clears any tag filter left by openFAQWithTag or openFAQSectionWithTag, so this screen is
        // not filtered by an earlier call.
        if( config.containsKey("filter") ) {
            config.remove("filter");
        }
        _BOUNDARY.showFAQs(mActivity, config);
    }

    public static void openSingleFAQ(String faqId) {
        if( config.containsKey("filter") ) {
            config.remove("filter");
        }
        // Does nothing if verifyInstall fails; an empty faqId is logged and ignored, otherwise the
        // screen is posted to the UI thread with the current config and activity.
        if (HSContext.verifyInstall()) {
            HSLogger.d("Helpshift", "showSingleFAQ() is called with publishId" + faqId + " & config: " + config + " \n Is proactive? : false", null);
            if (_UtilKt.isEmpty(faqId)) {
                HSLogger.e("Helpshift", "Invalid FAQ ID. Ignoring call to showSingleFAQ API.", null);
            } else {
                HSContext.instance.hsThreadingService.runOnUIThread(new Helpshift$8(config, mActivity, faqId, 1));
            }
        }
    }

    public static void openFAQSection(String sectionId) {
        if( config.containsKey("filter") ) {
            config.remove("filter");
        }
        _BOUNDARY.showFAQSection(mActivity, sectionId, config);
    }

    public static void openFAQSectionWithTag(String sectionId, String tag) {
        if( config.containsKey("filter") ) {
            config.remove("filter");
        }
        // For tag "pvp" this stores {tags: ["pvp"], operator: "AND"} under "filter"; it stays in
        // config until the next FAQ call removes it.
        HashMap filter = new HashMap();
        filter.put("tags", new String[]{tag});
        filter.put("operator", "AND");
        config.put("filter", filter);
        _BOUNDARY.showFAQSection(mActivity, sectionId, config);   
    }

    public static void openFAQWithTag(String tag) {
        if( config.containsKey("filter") ) {
            config.remove("filter");
        }
        HashMap filter = new HashMap();
        filter.put("tags", new String[]{tag});
        filter.put("operator", "AND");
        config.put("filter", filter);
        _BOUNDARY.showFAQs(mActivity, config);   
    }

    /**
     * The seven custom fields are written to cifMap and config even when the login step below is
     * skipped.
     */
    public static void userLogin(String supportId, long bbbId, String displayName, int accountLevel, String loginMethod, String paidUser, int totalPurchases) {
        boolean isLoginSuccess = false;

        userData = new HashMap();
        userData.put("userId", supportId);
        userData.put("userName", displayName);

        // Every value is stored as a string, e.g. bbbId 42 becomes "42" and totalPurchases 3
        // becomes "3", with "type" naming the field kind.
        HashMap supportIdCif = new HashMap();
        supportIdCif.put("type", "singleline");
        supportIdCif.put("value", supportId);
        HashMap bbbIdCif = new HashMap();
        bbbIdCif.put("type", "singleline");
        bbbIdCif.put("value", Long.toString(bbbId));
        HashMap displayNameCif = new HashMap();
        displayNameCif.put("type", "singleline");
        displayNameCif.put("value", displayName);
        HashMap accountLevelCif = new HashMap();
        accountLevelCif.put("type", "singleline");
        accountLevelCif.put("value", Integer.toString(accountLevel));
        HashMap loginMethodCif = new HashMap();
        loginMethodCif.put("type", "singleline");
        loginMethodCif.put("value", loginMethod);
        HashMap paidUserCif = new HashMap();
        paidUserCif.put("type", "checkbox");
        paidUserCif.put("value", paidUser);
        HashMap totalPurchasesCif = new HashMap();
        totalPurchasesCif.put("type", "number");
        totalPurchasesCif.put("value", Integer.toString(totalPurchases));

        cifMap.put("support_id", supportIdCif);
        cifMap.put("bbb_id", bbbIdCif);
        cifMap.put("display_name", displayNameCif);
        cifMap.put("account_level", accountLevelCif);
        cifMap.put("login_method", loginMethodCif);
        cifMap.put("paid_user", paidUserCif);
        cifMap.put("total_purchases", totalPurchasesCif);
        config.put("cifs", cifMap);

        if (!_UtilKt.isEmpty(userData) && HSContext.verifyInstall()) {
            HSContext hsCoreInstance = HSContext.instance;
            // Works on a copy so removeEmptyKeyValues leaves the static userData intact; userEmail
            // is never put in userData, so userEmailLocal is always null here.
            HashMap userDataLocal = new HashMap(userData);
            String userIdLocal = (String) userDataLocal.get("userId");
            String userEmailLocal = (String) userDataLocal.get("userEmail");
            if (!_UtilKt.validateUserIdEmailForLogin(userIdLocal, userEmailLocal)) {
                HSLogger.e("Helpshift", "userId/userEmail validation failed, skipping login.", null);
            } else {
                _UtilKt.removeEmptyKeyValues(userDataLocal);
                HSLogger.d("Helpshift", "Logging in the user: " + userDataLocal, null);
                hsCoreInstance.hsThreadingService.runSerial(new Helpshift$12(hsCoreInstance, userDataLocal, 0));
                // True only means the login task was queued, not that the SDK finished the login.
                isLoginSuccess = true;
            }
        }

        Log.d("HelpshiftMainApp", "isLoginSuccess : "+isLoginSuccess);
    }

    public static void userLogout() {
        if (HSContext.verifyInstall()) {
            HSLogger.d("Helpshift", "Logging out the user", null);
            HSContext hsCoreInstance = HSContext.instance;
            hsCoreInstance.hsThreadingService.runSerial(new Helpshift$13(hsCoreInstance, 0));
        }
    }

    /**
     * Adds or replaces last_bbb_id in the shared cifMap; putting cifMap into config also covers
     * the case where no login has happened yet.
     */
    public static void setLastBBBId(String lastBbbId) {
        HashMap lastBbbIdCif = new HashMap();
        lastBbbIdCif.put("type", "singleline");
        lastBbbIdCif.put("value", lastBbbId);

        cifMap.put("last_bbb_id", lastBbbIdCif);
        config.put("cifs", cifMap);
    }

    /**
     * Ages 13 and up turn off full privacy and allow contact after viewing FAQs; 12 or below,
     * including zero or negative values, restore the onCreate defaults.
     */
    public static void setUserAge(int age) {
        if (age > 12) {
            config.put("fullPrivacy", Boolean.FALSE);
            config.put("enableContactUs", "AFTER_VIEWING_FAQS");
        } else {
            config.put("fullPrivacy", Boolean.TRUE);
            config.put("enableContactUs", "AFTER_MARKING_ANSWER_UNHELPFUL");
        }
    }

    public static void setLanguage(String languageCode){
        if (HSContext.verifyInstall()) {
            HSLogger.d("Helpshift", "setLanguage() is called for language - " + languageCode, null);
            HSContext hsCoreInstance = HSContext.instance;
            hsCoreInstance.hsThreadingService.runSerial(new Helpshift$12(hsCoreInstance, languageCode, 18));
        }
    }

}
