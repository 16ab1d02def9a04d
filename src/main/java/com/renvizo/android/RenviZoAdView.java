package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Application developers must create instances of <code>RenviZoAdView</code>
 * and add them to their application's layout. Methods within the
 * <code>RenviZoAdView</code> class can be used to load and display
 * advertisements in the application.
 */
public class RenviZoAdView extends BaseAdView {
	/**
	 * Ad unit strings take the form WIDTHxHEIGHT and are passed as the adunit argument of init.
	 * For example, RENVIZO_AD_UNIT_300_250 is "300x250".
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
	
	boolean testMode = false;
	RenviZoUserProfile userProfile;
	RenviZoAdListener listener;
	String adUnit;
	String siteId;
	String campaignId;
	/**
	 * These are static so they exist before the instance and can be handed to the superclass
	 * constructor. They are shared by every RenviZoAdView.
	 */
	private static String mAppAdType = "inapp";
	private static String mAdType = "tx,im,m1,m2,o1,o2"; // all types of ads
	/**
	 * The four-argument init changes this, so the new value applies to every instance of this
	 * class, not only the one init was called on.
	 */
	private static int mSdkUseType = 0;// indicate the publisher app used
	private static int mStrictAdUnitType = 1;
	private static String mAdKind = "app";// indicate adkind required
	private String mRefURL = null;// for getting referring value
	private String mXForwardedIP = null;// for getting X forwarded IP

	final static String TAG = "RenviZoAdView";

	/**
	 * Creates a new <code>RenviZoAdView</code> object.
	 * 
	 * @param context
	 * 			the application context
	 */
	public RenviZoAdView(Context context) {
		// Every constructor of this class passes false to the base view. The interstitial and
		// level-changer views pass true.
		super(context, false, mAppAdType);
		initLegacyParams();
	}

	/**
	 * Creates a new <code>RenviZoAdView</code> object.
	 * 
	 * @param context
	 *			the application context
	 * @param attrs
	 *			
	 */
	public RenviZoAdView(Context context, AttributeSet attrs) {
		super(context, attrs, false, mAppAdType);
		initLegacyParams();
	}
	
	public RenviZoAdView(Context context, boolean isExpandedMode,BaseAdViewCore myBaseAdViewCore ) 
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
	 * Puts the <code>RenviZoAdView</code> in test mode.
	 */
	public void setTestMode() {
		// No method clears this flag. Once it is set, every later load from this view is sent in
		// test mode.
		testMode = true;
	}

	/**
	 * Sets a new refresh time.
	 * 
	 * @param time
	 *            the time in seconds between advertisement refreshes
	 */
	public void setRefreshTime(long time) {
		// The long is narrowed to int, so values above Integer.MAX_VALUE wrap around rather than
		// being clamped.
		setUpdateTime((int) time);
	}

	/**
	 * Sets the listener for ad events.
	 * 
	 * @param listener
	 *			The instance implementing the RenviZoAdListener interface.
	 */
	public void setAdListener(RenviZoAdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets the user-profile information used when loading ads.
	 * 
	 * @param userProfile
	 *            Information of the end user to be sent to RenviZo
	 */
	public void setUserProfile(RenviZoUserProfile userProfile) {
		this.userProfile = userProfile;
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
		// The values are only stored here. They are read the next time startLoadContent runs.
		this.siteId = siteId;
		this.adUnit = adunit;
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
		this.siteId = siteId;
		this.adUnit = adunit;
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

		// The fields are read at call time. Site id and ad unit are null if init has not run, and
		// setters called later only affect the next load.
		lLoader.startLoadContent(this, siteId, adUnit, userProfile,
				testMode, campaignId, mAppAdType, mAdType, mSdkUseType,
				mStrictAdUnitType, mAdKind, mRefURL, mXForwardedIP);

	}
	
	/**
	 * Sets the campaign id
	 * 
	 * @param campaignId
	 *            The campaign id sent when loading ads.
	 */
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;		
	}
	
	@Override
	void adRequestCompleted() {
		// The base class handles the event before the listener hears of it. With no listener set,
		// only the base class reacts.
		super.adRequestCompleted();
		if (listener != null) {
			listener.adRequestCompleted(this);
		}
	}

	@Override
	void adRequestCompletedNoAd() {
		super.adRequestCompletedNoAd();
		if (listener != null) {
			listener.adRequestCompletedNoAd(this);
		}
	}

	@Override
	void adRequestFailed() {
		super.adRequestFailed();
		if (listener != null) {
			listener.adRequestFailed(this);
		}
	}
	
	public void useInternalBrowser(boolean value) {
		super.setInternalBrowser(value);
	}
	
	@Override
	void onInterstitialClose() {
		super.onInterstitialClose();
		if (listener != null)
		{
			listener.onInterstitialClosed(this);
		}
	}
}
