/*
 * Logs Firebase Analytics events through one shared instance, which getInstance creates on its
 * first call. trackEvent merges the caller's parameters with common device, university, app,
 * asset, time and user fields from Utility, then hands the result to logEvent. Exceptions raised
 * along that path are printed, not thrown to the caller.
 */
package com.ixvoza.sd4all.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvoza.sd4all.SDAllApplication;
import com.ixvoza.sd4all.utils.Utility;

public class LordatraFirebaseAnalyticsManager {
    private static LordatraFirebaseAnalyticsManager analyticsManager = null;
    /**
     * Fetched when the shared instance is first built, so SDAllApplication.getContext() must
     * already return a context by then.
     */
    private FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SDAllApplication.getContext());
    private LordatraFirebaseAnalyticsManager(){

    }

    /**
     * Initialise and prepare the common part of payload for firebase events
     */
    private Bundle getCompiledBundle(Bundle mAddBundle)
    {
        Bundle aDataBundle = new Bundle();
        // Caller keys go in first, so the lines below overwrite any caller value under a common
        // key such as did or univ_name; lt, tz and ts_utc keep the caller's value when Utility
        // returns an empty string.
        if(mAddBundle != null)
            aDataBundle.putAll(mAddBundle);

        //setting common data to the bundle
        aDataBundle.putString("did",Utility.getDeviceId());
        aDataBundle.putString("univ_name",Utility.getUniversityName());
        aDataBundle.putString("parent_apid",Utility.getParentAppId());
        aDataBundle.putString("child_apid",Utility.getChildAppId());
        aDataBundle.putString("asset_id",Utility.getAssetId());
        String aLocalTime = Utility.getLocalTime();
        if(!TextUtils.isEmpty(aLocalTime)){
            aDataBundle.putString("lt",aLocalTime);
        }
        String aTimeZone = Utility.getTimeZone();
        if(!TextUtils.isEmpty(aTimeZone)){
            aDataBundle.putString("tz",aTimeZone);
        }
        String aUtcTime = Utility.getUTCTime();
        if(!TextUtils.isEmpty(aUtcTime)) {
            aDataBundle.putString("ts_utc", aUtcTime);
        }
        aDataBundle.putString("user_name",Utility.getUserName());
        return aDataBundle;
    }

    /**
     * @return LordatraFirebaseAnalyticsManager instance
     */
    public static LordatraFirebaseAnalyticsManager getInstance()
    {
        if(null == analyticsManager)
            analyticsManager = new LordatraFirebaseAnalyticsManager();

        return analyticsManager;
    }

    /**
     * This method calls the firebase event tracking
     */
    public void trackEvent(String mEventName, Bundle mHitBundle){
        try{
            if(mFirebaseAnalytics == null){
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(SDAllApplication.getContext());
            }
            mFirebaseAnalytics.logEvent(mEventName,getCompiledBundle(mHitBundle));
        }catch (java.lang.Exception aE){
            aE.printStackTrace();
        }
    }

}
