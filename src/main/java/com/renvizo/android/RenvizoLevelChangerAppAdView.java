package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class RenvizoLevelChangerAppAdView extends BaseAdView {
	/**
	 * These fields are package-private, unlike the private ones in the interstitial view, so other
	 * classes in this package can read them directly.
	 */
	String mSiteId, mAdUnit, mCampaignId;
	boolean mTestMode = false;
	RenviZoUserProfile mUserProfile;
	RenviZoAdListener mListener;
	/**
	 * The ad kind and strict unit type match the interstitial view. Only the app ad type "level"
	 * differs. The values are static so they can reach the super constructor, and they are shared
	 * by all instances.
	 */
	private static String mAppAdType = "level";
	private static String mAdType = "tx,im,m1,m2,o1,o2"; // all types of ads
	/**
	 * The useType constructor and the three-argument init overwrite this for every instance of
	 * this class.
	 */
	private static int mSdkUseType = 0;// indicate the publisher app used
	private static int mStrictAdUnitType = 0;
	private static String mAdKind = "app_int";// indicate adkind required
	private String mRefURL = null;// for getting referring value
	private String mXForwardedIP = null;// for getting X forwarded IP

	final static String TAG = "RenvizoLevelChangerAppAdView";

	/**
	 * Creates a new <code>RenvizoLevelChangerAppAdView</code> object.
	 * 
	 * @param context
	 * 			the application context
	 */
	public RenvizoLevelChangerAppAdView(Context context) {
		// Every constructor here passes true to the base view, as the interstitial view does.
		super(context, true, mAppAdType);
		initLegacyParams();
	}
	
	public RenvizoLevelChangerAppAdView(Context context, int useType) {
		super(context, true, mAppAdType);
		mSdkUseType = useType;
		initLegacyParams();
	}

	/**
	 * Creates a new <code>RenvizoLevelChangerAppAdView</code> object.
	 * 
	 * @param context
	 *			the application context
	 * @param attrs
	 *			
	 */
	public RenvizoLevelChangerAppAdView(Context context, AttributeSet attrs) {
		super(context, attrs, true, mAppAdType);
		initLegacyParams();
	}
	
	public RenvizoLevelChangerAppAdView(Context context, boolean isExpandedMode,BaseAdViewCore myBaseAdViewCore ) 
	{
		super(context, isExpandedMode,myBaseAdViewCore, true, mAppAdType);
		initLegacyParams();
	}

	/**
	 * This runs after super(...), so site, zone and background are set on a fully built base view.
	 */
	private void initLegacyParams() {
		setSite(1234);
		setZone(1234);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Puts the <code>RenvizoLevelChangerAppAdView</code> in test mode.
	 */
	public void setTestMode() {
		// No method clears this flag, so every later load from this view is in test mode.
		mTestMode = true;
	}

	/**
	 * Sets a new refresh time.
	 * 
	 * @param time
	 *            the time in seconds between advertisement refreshes
	 */
	public void setRefreshTime(long time) {
		// The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		setUpdateTime((int) time);
	}

	/**
	 * Sets the listener for ad events.
	 * 
	 * @param listener
	 *			The instance implementing the RenviZoAdListener interface.
	 */
	public void setAdListener(RenviZoAdListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Sets the user-profile information used when loading ads.
	 * 
	 * @param userProfile
	 *            Information of the end user to be sent to RenviZo
	 */
	public void setUserProfile(RenviZoUserProfile userProfile) {
		this.mUserProfile = userProfile;
	}

	/**
	 * Sets the site id used when loading ads; the ad unit is fixed to 320x480.
	 * 
	 * @param siteId
	 *            The unique id provided by RenviZo for the site / app.
	 * @param activity
	 *            The activity wherein the advertisement banner is to be be
	 *            placed.
	 */
	public void init(String siteId, Activity activity) {
		// The ad unit for this view is always 320x480. No init overload accepts another size.
		this.mSiteId = siteId;
		this.mAdUnit = "320x480";
	}
	
	/**
	 * Sets the site id and the SDK use type used when loading ads; the ad unit
	 * is fixed to 320x480.
	 * 
	 * @param siteId
	 *            The unique id provided by RenviZo for the site / app.
	 * @param activity
	 *            The activity wherein the advertisement banner is to be be
	 *            placed.
	 * @param useType
	 * 		 		specify the SDK Use Type.
	 */
	public void init(String siteId, Activity activity,int useType) {
		this.mSiteId = siteId;
		this.mAdUnit = "320x480";
		mSdkUseType = useType;
	}

	/**
	 * Method that must be called from the <code>onPause()</code> method of the
	 * calling activity to stop refreshing the advertisement.
	 */
	public void onPause() {
		stopRefresh();
	}

	/**
	 * Method that must be called from the <code>onStop()</code> method of the
	 * calling activity to stop refreshing the advertisement.
	 */
	public void onStop() {
		stopRefresh();
	}

	/**
	 * Method that must be called from the <code>onResume()</code> method of the
	 * calling activity to resume refreshing the advertisement.
	 */
	public void onResume() {
		resumeRefresh();
	}

	public void startAds() {
		update();
	}

	/**
	 * @param url
	 * 		indicate referring website url 
	 * 
	 * 	
	 */
	public void setRefURL(String url) {
		mRefURL = url;
	}
	
	/**
	 * @param ip
	 * 		indicate X-Forwarded-for address of a client behind the proxy
	 * 
	 * 	
	 */
	public void setXForwarded(String ip){
		mXForwardedIP = ip;
	}
	
	public void disableDeviceWidthAdjust() {
		deviceWidthAdjust = false;
	}
	
	public void setDelayCloseButtonTime(Integer setButtonTime) {
		setShowCloseButtonTime(setButtonTime);
	}
	
	/**
	 * The creative must be in the loader before update() runs. Refresh is stopped and resumed in
	 * between.
	 */
	public void setAdForTesting(String adCreative ) {
		ContentManager lLoader = ContentManager.getInstance(this);
		lLoader.setAdForTesting(adCreative);
		stopRefresh();
		resumeRefresh();
		update();
	}
	
	@Override
	public void startLoadContent() {
		ContentManager lLoader = ContentManager.getInstance(this);

		// The fields are read at call time. Site id and ad unit stay null until init is called.
		lLoader.startLoadContent(this, mSiteId, mAdUnit, mUserProfile,
				mTestMode, mCampaignId, mAppAdType, mAdType, mSdkUseType,
				mStrictAdUnitType, mAdKind, mRefURL, mXForwardedIP);

	}
	
	/**
	 * Sets the campaign id
	 * 
	 * @param campaignId
	 *            The campaign id sent when loading ads.
	 */
	public void setCampaignId(String campaignId) {
		mCampaignId = campaignId;		
	}
	
	@Override
	void adRequestCompleted() {
		// The base class handles the event before the listener. If no listener is set, only the
		// base class reacts.
		super.adRequestCompleted();
		if (mListener != null) {
			mListener.adRequestCompleted(this);
		}
	}

	@Override
	void adRequestCompletedNoAd() {
		super.adRequestCompletedNoAd();
		if (mListener != null) {
			mListener.adRequestCompletedNoAd(this);
		}
	}

	@Override
	void adRequestFailed() {
		super.adRequestFailed();
		if (mListener != null) {
			mListener.adRequestFailed(this);
		}
	}
	
	public void useInternalBrowser(boolean value) {
		super.setInternalBrowser(value);
	}
	
	@Override
	void onInterstitialClose() {
		// The close is reported to the listener only after the base handling has run.
		super.onInterstitialClose();
		if (mListener != null)
		{
			mListener.onInterstitialClosed(this);
		}
	}
}
