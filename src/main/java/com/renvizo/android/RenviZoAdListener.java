/*
 * Defines the callbacks through which each ad view class reports how an ad load ended and when its
 * interstitial closed. There is one overload per view class, so the listener learns which kind of
 * view fired. A view calls these after its own base-class handling, and only if a listener was set
 * through setAdListener, which keeps one listener per view.
 */
package com.renvizo.android;

public interface RenviZoAdListener {
	/**
	 * The overload is picked by the static type of this in the caller, so RenviZoAdView, including
	 * its onInterstitialClose, lands in this group.
	 */
	void adRequestCompleted(RenviZoAdView renviZoAdView);
	void adRequestCompletedNoAd(RenviZoAdView renviZoAdView);
	void adRequestFailed(RenviZoAdView renviZoAdView);
	void onInterstitialClosed(RenviZoAdView renviZoAdView);
	
	void adRequestCompleted(RenvizoInterstitialAdView renviZoAdView);
	void adRequestCompletedNoAd(RenvizoInterstitialAdView renviZoAdView);
	void adRequestFailed(RenvizoInterstitialAdView renviZoAdView);
	void onInterstitialClosed(RenvizoInterstitialAdView renviZoAdView);
	
	void adRequestCompleted(RenvizoInAppAdView renviZoAdView);
	void adRequestCompletedNoAd(RenvizoInAppAdView renviZoAdView);
	void adRequestFailed(RenvizoInAppAdView renviZoAdView);
	/**
	 * RenvizoInAppAdView never calls this overload, because its onInterstitialClose does not
	 * notify the listener.
	 */
	void onInterstitialClosed(RenvizoInAppAdView renviZoAdView);
	
	void adRequestCompleted(RenvizoPreAppAdView renviZoAdView);
	void adRequestCompletedNoAd(RenvizoPreAppAdView renviZoAdView);
	void adRequestFailed(RenvizoPreAppAdView renviZoAdView);
	void onInterstitialClosed(RenvizoPreAppAdView renviZoAdView);
	
	void adRequestCompleted(RenvizoPostAppAdView renviZoAdView);
	void adRequestCompletedNoAd(RenvizoPostAppAdView renviZoAdView);
	void adRequestFailed(RenvizoPostAppAdView renviZoAdView);
	void onInterstitialClosed(RenvizoPostAppAdView renviZoAdView);
	
	/**
	 * RenvizoLevelChangerAppAdView calls all four of these, including onInterstitialClosed.
	 */
	void adRequestCompleted(RenvizoLevelChangerAppAdView renviZoAdView);
	void adRequestCompletedNoAd(RenvizoLevelChangerAppAdView renviZoAdView);
	void adRequestFailed(RenvizoLevelChangerAppAdView renviZoAdView);
	void onInterstitialClosed(RenvizoLevelChangerAppAdView renviZoAdView);
}
