/*
 * Configures and drives a full-screen "post" app ad on top of BaseAdView. Each constructor passes
 * the fixed type "post" to the base class and then applies site 1234, zone 1234 and a transparent
 * background. init and the setters store request settings in fields; startLoadContent reads them
 * all when it runs and hands them to the ContentManager instance for this view, so they must be
 * set before loading. Base-class request outcomes and interstitial close are forwarded to an
 * optional listener after the base handling runs.
 */
package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class RenvizoPostAppAdView extends BaseAdView {
    static final String TAG = "RenvizoPostAppAdView";

    boolean mTestMode = false;
    RenviZoAdListener mListener;
    RenviZoUserProfile mUserProfile;
    String mSiteId;
    String mAdUnit;
    String mCampaignId;
    
    /**
     * These static fields are shared by every instance of this class, so mSdkUseType written by
     * the int constructor or the three-argument init applies to all instances until the next such
     * call.
     */
    private static String mAdType = "tx,im,m1,m2,o1,o2";
    private static int mSdkUseType = 0;
    private static int mStrictAdUnitType = 0;
    private static String mAdKind = "app_int";	//Support for interstitial mode for App Ads.
    private static String mAppAdType = "post";
    /**
     * Both stay null unless their setters are called, and are passed as they are to the content
     * request.
     */
    private String mRefURL = null;
    private String mXForwardedIP = null;
    
    public RenvizoPostAppAdView(Context context, AttributeSet attrs) {
        // mAppAdType can be used in the super call only because it is static; instance fields are
        // not yet initialized at this point.
        super(context, attrs, true, mAppAdType);
        initLegacyParams();
    }
    
    public RenvizoPostAppAdView(Context context){
    	super(context, true, mAppAdType);
        initLegacyParams();
    }
    
    public RenvizoPostAppAdView(Context context, int sdkUseType){
    	super(context, true, mAppAdType);
    	mSdkUseType = sdkUseType;
        initLegacyParams();
    }
    
    public RenvizoPostAppAdView(Context context, boolean expanded, BaseAdViewCore expandParent) {
        super(context, expanded, expandParent, true, mAppAdType);
        initLegacyParams();
    }

    /**
     * Runs last in each constructor, so every instance starts with site and zone 1234 and a
     * transparent background.
     */
    private void initLegacyParams(){
        setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void setTestMode(){
        mTestMode = true;
    }
    
    public void setRefreshTime(long seconds){
        // The narrowing cast wraps large values, e.g. 3000000000 seconds becomes -1294967296.
        setUpdateTime((int)seconds);
    }
    
    public void setAdListener(RenviZoAdListener listener){
        mListener = listener;
    }
    
    public void setUserProfile(RenviZoUserProfile profile){
        mUserProfile = profile;
    }

    public void init(String siteId, Activity activity){
        mSiteId = siteId;
        // The ad unit is always 320x480 whichever init overload is used; the activity is not
        // stored.
        mAdUnit = "320x480";
    }

    public void init(String siteId, Activity activity,int Use_SdkType){
        mSiteId = siteId;
        mAdUnit = "320x480";
        mSdkUseType = Use_SdkType;
    }
    
    /**
     * Pause and stop both only stop refreshing; onResume restarts it.
     */
    public void onPause() {
        stopRefresh();
    }

    public void onStop() {
        stopRefresh();
    }
    
    public void onResume(){
        resumeRefresh();
    }
    
    public void startAds(){
        update();
    }
    
    public void setRefURL(String refURL)
    {
    	this.mRefURL= refURL;
    }
    
    public void setXForwarded(String xforwarded){
    mXForwardedIP=xforwarded;
    }
    
    public void disableDeviceWidthAdjust() {
    	this.deviceWidthAdjust = false;
    }
    
    public void setDelayCloseButtonTime(Integer delaybuttontime) {
    	setShowCloseButtonTime(delaybuttontime);
    }
    
    // Replaces the served ad with the given content and reloads
    public void setAdForTesting(String adTest) {
    	// The test content is registered first, then refresh is restarted and update requested so
    	// the next load serves it.
    	ContentManager.getInstance(this).setAdForTesting(adTest);
        stopRefresh();
        resumeRefresh();
        update();
    }
    
    public void setCampaignId(String campaignId){
        mCampaignId = campaignId;
    }
    
    @Override
    public void startLoadContent(){
        // Any field left unset is sent as null, for example the site id when init was never
        // called.
        ContentManager.getInstance(this).startLoadContent(this, mSiteId, mAdUnit, mUserProfile, mTestMode, mCampaignId,mAppAdType, mAdType, mSdkUseType,mStrictAdUnitType,mAdKind,mRefURL,mXForwardedIP);
    }

    @Override
    void adRequestCompleted() {
        // The base handling runs before the listener is told; with no listener set, only the base
        // handling happens.
        super.adRequestCompleted();
        if(mListener != null){
            mListener.adRequestCompleted(this);
        }
    }
    
    @Override
    void adRequestCompletedNoAd() {
        super.adRequestCompletedNoAd();
        if(mListener != null){
            mListener.adRequestCompletedNoAd(this);
        }
    }

    @Override
    void adRequestFailed() {
        super.adRequestFailed();
        if(mListener != null){
            mListener.adRequestFailed(this);
        }
    }
	
	public void useInternalBrowser(boolean pUseInternalBrowser) {
    	super.setInternalBrowser(pUseInternalBrowser);
    }
	
    @Override
    void onInterstitialClose() {
        // The listener hears of the close only after the base class has handled it.
        super.onInterstitialClose();
        if(mListener != null){
            mListener.onInterstitialClosed(this);
        }
    }
}
