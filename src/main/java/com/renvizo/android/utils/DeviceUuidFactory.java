/*
 * Looks up the device's Google advertising ID and limit-ad-tracking flag once, while the object is
 * built, and returns them as a map holding the raw ID, its MD5 and SHA-1 forms, and the flag. The
 * constructor makes the blocking Play services call, so the object has to be created off the main
 * thread. A caught lookup failure is only logged and leaves the ID at "-" and the flag false.
 * getAndroidAdID reads those fields on each call and puts "-" in place of any null value.
 */
package com.renvizo.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Reads the Google advertising ID and the limit-ad-tracking flag of the device.
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;
    protected static String uuid_str = "-";
    private Context mContext;
    private String mAndroidAdID = "-";
    private boolean mIsLAT = false;

	private static String LOG_TAG = "DeviceUtil";

    public DeviceUuidFactory(Context context) {
    	mContext = context;
        // The lookup happens only here, so later getAndroidAdID calls reuse the stored fields and
        // never repeat the Play services call.
        setAndroidUuID();
    }

    private void setAndroidUuID() {
    	AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
			
		} catch (IOException e) {
			Log.e(LOG_TAG, "You are using old version of Google Play Service Library.");
			
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e(LOG_TAG, "Google Play services is not available entirely.");
			

		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "Do not use in Main Thread, use other thread to run this code.");
			e.printStackTrace();
			
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		
		// Only a successful lookup replaces the defaults; otherwise the raw entry stays "-" and
		// lat becomes "0".
		if (adInfo != null) {
			mAndroidAdID = adInfo.getId();
			mIsLAT = adInfo.isLimitAdTrackingEnabled();
		}
		
		int version = 0;
		try {
			version = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0 ).
			versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    // raw, MD5 and SHA-1 forms of the Android Ad ID plus the limit-ad-tracking flag
    
    public HashMap<String, String> getAndroidAdID() {
    	HashMap<String, String> android_ad_id_hashed = new HashMap<String, String>();
    	
    	String md5_android_ad_id = EncryptionUtils.getMD5String(mAndroidAdID);
    	String sha1_android_ad_id = EncryptionUtils.getSha1String(mAndroidAdID);
    	
    	String isLAT = null;
    	
    	if (mIsLAT)
    		isLAT = "1";
    	else
    		isLAT = "0";
    	
    	// Each value falls back to "-" when null; lat is always "0" or "1" because it is set from
    	// the boolean flag.
    	android_ad_id_hashed.put("raw", mAndroidAdID!=null ? mAndroidAdID : "-");
    	android_ad_id_hashed.put("md5", md5_android_ad_id!=null ? md5_android_ad_id : "-");
    	android_ad_id_hashed.put("sha1", sha1_android_ad_id!=null ? sha1_android_ad_id : "-");
    	android_ad_id_hashed.put("lat", isLAT!=null ? isLAT : "-");
    	
    	return android_ad_id_hashed;
    }
    
}
