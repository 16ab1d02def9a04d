package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class RenvizoInAppAdView extends BaseAdView {
	/**
	 * These use the same WIDTHxHEIGHT strings as RenviZoAdView. For example, "320x50" is passed
	 * as the adunit of init.
	 */
	public static String RENVIZO_AD_UNIT_320_48 	= "320x48",
			  			 RENVIZO_AD_UNIT_300_50 	= "300x50",
			  			 RENVIZO_AD_UNIT_728_90 	= "728x90", 
			  			 RENVIZO_AD_UNIT_468_60 	= "468x60",
			  			 RENVIZO_AD_UNIT_300_250 	= "300x250",
			  			 RENVIZO_AD_UNIT_320_50 	= "320x50",
			  			 RENVIZO_AD_UNIT_300_75 	= "300x75",
			  			 RENVIZO_AD_UNIT_216_36 	= "216x36",
			  			 RENVIZO_AD_UNIT_216_54 	= "216x54",
			  			 RENVIZO_AD_UNIT_168_28 	= "168x28",
			  			 RENVIZO_AD_UNIT_120_20 	= "120x20",
			  			 RENVIZO_AD_UNIT_120_30 	= "120x30",
			  			 RENVIZO_AD_UNIT_120_600 	= "120x600",
			  			 RENVIZO_AD_UNIT_250_250 	= "250x250",
			  			 RENVIZO_AD_UNIT_320_480 	= "320x480";
	
	boolean mTestMode = false;
	RenviZoUserProfile mUserProfile;
	RenviZoAdListener mListener;
	private String mAdUnit;
	private String mSiteId;
	private String mCampaignId;
	/**
	 * These are static so they can be handed to the superclass constructor. They are shared by
	 * every RenvizoInAppAdView.
	 */
	private static String mAppAdType = "inapp";
	private static String mAdType = "tx,im,m1,m2,o1,o2"; // all types of ads
	/**
	 * The useType constructor and the four-argument init both overwrite this. The value then holds
	 * for all instances of this class.
	 */
	private static int mSdkUseType = 0;// indicate the publisher app used
	private static int mStrictAdUnitType = 1;
	private static String mAdKind = "app";// indicate adkind required
	private String mRefURL = null;// for getting referring value
	private String mXForwardedIP = null;// for getting X forwarded IP

	final static String TAG = "RenvizoInAppAdView";

	/**
	 * Creates a new <code>RenvizoInAppAdView</code> object.
	 * 
	 * @param context
	 * 			the application context
	 */
	public RenvizoInAppAdView(Context context) {
		super(context, false, mAppAdType);
		initLegacyParams();
	}
	
	public RenvizoInAppAdView(Context context, int useType) {
		// This constructor passes true to the base view, while the other constructors of this
		// class pass false. It also overwrites the shared use type.
		super(context, true, mAppAdType);
		mSdkUseType = useType;
		initLegacyParams();
	}

	/**
	 * Creates a new <code>RenvizoInAppAdView</code> object.
	 * 
	 * @param context
	 *			the application context
	 * @param attrs
	 *			
	 */
	public RenvizoInAppAdView(Context context, AttributeSet attrs) {
		super(context, attrs, false, mAppAdType);
		initLegacyParams();
	}
	
	public RenvizoInAppAdView(Context context, boolean isExpandedMode,BaseAdViewCore myBaseAdViewCore ) 
	{
		super(context, isExpandedMode,myBaseAdViewCore, false, mAppAdType);
		initLegacyParams();
	}

	/**
	 * This runs after super(...) in every constructor, so site, zone and background are set on a
	 * fully built base view.
	 */
	private void initLegacyParams() {
		setSite(1234);
		setZone(1234);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Puts the <code>RenvizoInAppAdView</code> in test mode.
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
	 * Sets the site id and the ad unit used when loading ads.
	 * 
	 * @param siteId
	 *            The unique id provided by RenviZo for the site / app.
	 * @param activity
	 *            The activity wherein the advertisement banner is to be be
	 *            placed.
	 * @param adunit
	 * 		 		The size of the banner ad. 
	 */
	public void init(String siteId, Activity activity,String adunit) {
		this.mSiteId = siteId;
		this.mAdUnit = adunit;
	}
	
	/**
	 * Sets the site id, the ad unit and the SDK use type used when loading ads.
	 * 
	 * @param siteId
	 *            The unique id provided by RenviZo for the site / app.
	 * @param activity
	 *            The activity wherein the advertisement banner is to be be
	 *            placed.
	 * @param adunit
	 * 		 		The size of the banner ad. 
	 * @param useType
	 * 		 		specify the SDK Use Type.
	 */
	public void init(String siteId, Activity activity,String adunit,int useType) {
		this.mSiteId = siteId;
		this.mAdUnit = adunit;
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
		// This is an inherited flag, and no method here sets it back to true.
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

		// The fields are read at call time. Site id and ad unit stay null until init is called,
		// and later setter calls only affect the next load.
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
		// Only the base handling runs here. The listener's onInterstitialClosed is never called
		// for this view.
		super.onInterstitialClose();
	}
}
