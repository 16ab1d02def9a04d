/*
 * Collects device, carrier, network, app and location details once, then for each ad request
 * builds a URL-encoded form body from them plus per-request values, POSTs it on a background
 * thread and hands the response text to the requesting view. A single shared instance is created
 * from the first WebView given to getInstance. Its constructor captures that WebView's user agent
 * and application context, then init() fills the fields that getPostData later reads.
 * startLoadContent records a ContentParameters entry per sender and starts a ContentThread, which
 * reports through setResult and then calls stopLoadContent to clear the entry. Impressions go out
 * separately as GET requests on their own threads, and setAdForTesting makes loads return the
 * given content with no network call.
 */
package com.renvizo.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.renvizo.android.utils.Config;
import com.renvizo.android.utils.DeviceUuidFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ContentManager {
	static final String TAG = "ContentManager";
	
	/**
	 * Device fields start as "-" so getPostData can still encode them when a lookup fails, because
	 * URLEncoder.encode throws on a null value.
	 */
	private  String mDevBrand = "-";
	private  String mDevModel = "-";
	private  String mDevManu = "-";
	private  String mDevProduct = "-";
	private  String mDevAndroidRelVer = "-";
	private  String mDevScreenSize = "-";
	private  String mDevCarrier = "-";
	private  String mDevCarrierMCC = "-";
	private  String mDevCarrierMNC = "-";
	private  String mDevCarrierRoam = "-";
	private  String mDevPhoneType = "-";
	/**
	 * Code from getNetworkConnectionType; it stays 0 when there is no connected network or the
	 * lookup throws.
	 */
	private  int mPhoneConnectionType=0;
	
	private  String mUserAgent = "-";
	private  String mAppPackage = "-";
	private  String mAppName = "-";
	
	/**
	 * Set by setAdForTesting; while true, ContentThread returns testAdContent instead of
	 * contacting the server.
	 */
	private boolean isMRAIDTesting = false;
	private String testAdContent;
	
	private  String mLocale = "-";
	private  String mAppVersion = "-";
	private  String mDevConType = "-";
	private  String mLocCoord = "-";
	private RenviZoUserProfile mUserProfile;
	
	private String autoDetectParameters = "";
	private String userAgent = "";
	/**
	 * Created lazily by getInstance; after the first call, the WebView passed to later calls is
	 * ignored.
	 */
	private static ContentManager instance = null;
	private static boolean isSimAvailable = false;
	/**
	 * One in-flight request per view, read and changed only inside the synchronized start and stop
	 * methods.
	 */
	private HashMap<BaseAdViewCore,ContentParameters> senderParameters = new HashMap<BaseAdViewCore,ContentParameters>();
	
	/**
	 * Holds the application context rather than the WebView's own context for the life of the
	 * shared instance.
	 */
	private Context context;
	
	public String mAdunit;
	private  String mCarrierMCC =  "-";
	private  String mCarrierMNC =  "-";
	private  String mPlugin =  "-";
	private String mIMSI = "-";
	private String mAndroidAdID_md5 = "-";
	private String mAndroidAdID_sha1 = "-";
	private String mAndroidAdID = "-";
	private String mIsLATEnabled = "-";
	
	BaseAdViewCore mBaseAdViewCore;
	
	/**
	 * The first call fixes the user agent and context for every later caller.
	 */
	public static ContentManager getInstance(WebView webView) {
		if(instance==null) {
			instance = new ContentManager(webView);
		}
		return instance;
	}
	
	
	
	private ContentManager(WebView webView) {
		// Read before init() runs, because init copies userAgent into mUserAgent for the request
		// body.
		userAgent = webView.getSettings().getUserAgentString() ;
		context = webView.getContext().getApplicationContext();
		init();
	}
	
	
	/**
	 * to track impression operation
	 */
	class AsyncImpression{
		public int counter=0;
		public String uri;
		
	}
	
	/**
	 * Send impression to server
	 * @param uri
	 * @return
	 */
	public boolean sendImpr(String uri)
	{
		// Each call makes its own client and shuts down its connection manager in finally, so no
		// connections are reused between impressions.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(uri);
		try {
			HttpResponse resp = client.execute(get);
			// Only a status of exactly 200 counts as sent; any other status, such as 204, or any
			// exception returns false.
			if(resp.getStatusLine().getStatusCode()==200)
				return true;
			else
				return false;
			
		} catch (Exception e) {
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	public String getAutoDetectParameters() {return autoDetectParameters;};
	public String getUserAgent() {return userAgent;};
	public static boolean isSimAvailable() {return isSimAvailable;};
	
	/**
	 * Sends the impression on a new thread so the caller does not block on network I/O; a failed
	 * send is only logged through adLog.
	 */
	public void sendImpression(final String uri, final AdLog adLog) {
		Thread t = new Thread() {
			public void run() {
				boolean ret = sendImpr(uri);
				if(!ret)
				{
					adLog.log(1, 2,
							"Impression is not sent",uri);
				}
			}
		};
		t.start();
	}
		
	
	/**
	 * Synchronized with stopLoadContent, so replacing, cancelling and removing entries cannot
	 * interleave. For example, calling this twice for one view cancels the first thread and
	 * replaces its entry.
	 */
	public synchronized void startLoadContent(BaseAdViewCore sender, String siteId, String adUnit, RenviZoUserProfile userProfile, boolean testMode, String campaignId, String App_Ad_Type, String Ad_Type, int SdkUseType, int Strict_Ad_UnitType, String Ad_Kind, String refURL,
			String xForwardedIP)
	{
		
		if (senderParameters.containsKey(sender)) stopLoadContent(sender);
		ContentParameters parameters = new ContentParameters();
		parameters.sender = sender;
		
		parameters.siteId = siteId;
		parameters.adUnit = adUnit;
		parameters.userProfile = userProfile;
		parameters.testMode = testMode;
		parameters.campaignId = campaignId;
		parameters.adtype = Ad_Type;
		parameters.kind = Ad_Kind;
		parameters.strictAdUnit = Strict_Ad_UnitType;
		parameters.sdkUse = SdkUseType;
		parameters.intsType = App_Ad_Type;
		parameters.refURL = refURL;
		parameters.forwardedIP = xForwardedIP;
		
		//Start Content Thread
		ContentThread cTh = new ContentThread(parameters);
		// Stored with the parameters so stopLoadContent can reach the thread to cancel it.
		parameters.cTh = cTh;
		
		// The entry is added before the thread starts, so the thread's closing stopLoadContent
		// call finds it.
		senderParameters.put(sender, parameters);
		cTh.setName("[ContentManager] LoadContent");
		cTh.start();
	}
	
	public synchronized void stopLoadContent(BaseAdViewCore sender){
		if (senderParameters.containsKey(sender)) {
			// Clearing sender stops the old thread's null-checked setResult calls. It also makes
			// the thread's closing stopLoadContent(null) do nothing, so it cannot remove a newer
			// entry for the same view.
			senderParameters.get(sender).sender =null;
			senderParameters.get(sender).cTh.cancel();
			senderParameters.remove(sender);
		 }
	}
			
	/**
	 * One request's inputs plus the thread serving it; sender is cleared when the request is
	 * stopped.
	 */
	private class ContentParameters {
		public BaseAdViewCore sender;
		public String siteId;
		public String adUnit;
		public RenviZoUserProfile userProfile;
		public boolean testMode;
		public String campaignId; 
		private String adtype;
		private String kind;
		public int strictAdUnit;
		public int sdkUse;
		public String intsType;
		public String refURL;
		public String forwardedIP;

		ContentThread cTh;
	}

	private class ContentThread extends Thread  {
		/**
		 * Written by cancel() from another thread and read in run(); it only changes what gets
		 * reported, not the network work.
		 */
		boolean isCanceled = false;
		
		private ContentParameters parameters;
		public ContentThread(ContentParameters parameters) {
			this.parameters = parameters;
		}

		public void run() {
			HttpURLConnection urlConnection = null;
			String encodedData;
			// Built before connecting; getPostData also refreshes the shared ad-ID and profile
			// fields.
			encodedData = getPostData(parameters);
			
			try {
				if(isMRAIDTesting) {
					// Logs at most the first 40 characters, so 100 characters of content log 40.
					// testAdContent is non-null here because setAdForTesting sets the flag only
					// for non-null content.
					Log.i(TAG, "in testing mode, setting: " + testAdContent.substring(0,Math.min(40,testAdContent.length())));
					parameters.sender.setResult(testAdContent, isCanceled ? "canceled" : null);
				} else {
					// The system property renvizo.server.url, when set, replaces Config.SERVER_URL
					// as the endpoint.
					URL url = new URL(System.getProperty("renvizo.server.url", Config.SERVER_URL));
					
		            urlConnection = (HttpURLConnection)url.openConnection();
		            // Enabling output makes HttpURLConnection send the body as a POST.
		            urlConnection.setDoOutput(true);
		            urlConnection.setDoInput(true);
		            urlConnection.setRequestProperty("X-ADQ-pazid", parameters.siteId);
		            // The forwarding and referer headers are added only when the caller supplied
		            // them.
		            if(parameters.forwardedIP != null)
		            {
		            	urlConnection.setRequestProperty("X-Forwarded-For", parameters.forwardedIP);
		            }
		            if(parameters.refURL != null)
		            {
		            	urlConnection.setRequestProperty("Referer", parameters.refURL);
		            }
		            // This is a static setting, so it applies to every HttpURLConnection in the
		            // process, not just this one.
		            HttpURLConnection.setFollowRedirects(true);		    
		            OutputStream raw = new BufferedOutputStream(urlConnection.getOutputStream());
		           	// The body is URL-encoded text, so the default-charset bytes written here are
		           	// plain ASCII.
		           	raw.write(encodedData.getBytes());        	            
		           	raw.flush();  
		           	raw.close();
		            
					// A non-200 status reports an empty result with the code as the error, removes
					// the entry and returns; finally still disconnects.
					if(urlConnection.getResponseCode() !=200)
					{
						if(parameters.sender!=null)
							parameters.sender.setResult("", "Response code = " + urlConnection.getResponseCode());
						stopLoadContent(parameters.sender);
						return;
					}
		            InputStream is = urlConnection.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is)) ;
					StringBuffer response = new StringBuffer();
					String line;
					// Each line is followed by '\r' in place of its original terminator, so
					// "a\nb\n" becomes "a\rb\r".
					while((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\r');
					}
					rd.close();
					
					String responseValue = "";
					// When cancelled, the view gets an empty string with "canceled" as the error
					// instead of the body.
					if(!isCanceled) 
						responseValue = response.toString();
					
					if(parameters.sender!=null)
						parameters.sender.setResult(responseValue, isCanceled ? "canceled" : null);
				}
			} catch (MalformedURLException e) {
				// A bad endpoint or any I/O failure reports a null result with the exception text
				// as the error.
				e.printStackTrace();
				if(parameters.sender!=null)
					parameters.sender.setResult(null, e.toString()+": "+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				if(parameters.sender!=null)
					parameters.sender.setResult(null, e.toString()+": "+e.getMessage());
			}finally {
			    // Runs on every exit path, including the early return after a non-200 status.
			    if(urlConnection!=null) {
			    	urlConnection.disconnect();
			    	urlConnection=null;
			    }
			}
			// Clears this request's entry; after a cancel, sender is already null and this does
			// nothing.
			stopLoadContent(parameters.sender);
		}
		
		
		/**
		 * Only sets the flag; the request keeps running and its result is replaced by "canceled".
		 */
		public void cancel() {
			isCanceled = true;
		}	
	}
	
	/**
	 * Builds the body as "&key=value" pairs with each value URL-encoded as UTF-8, so site id "a b"
	 * gives "&pazid=a+b". Any exception, such as a null value reaching encode, stops the appending
	 * and returns the pairs built so far.
	 */
	private String getPostData(ContentParameters params)
	{
	  StringBuffer mStringBuffer = new StringBuffer();  	  
	  
	  DeviceUuidFactory deviceId = new DeviceUuidFactory(context);
	  // Ad-ID values are fetched again on every request, from the map keys raw, md5, sha1 and lat.
	  HashMap<String, String> androidUDID = deviceId.getAndroidAdID();
	  mAndroidAdID = androidUDID.get("raw");
	  mAndroidAdID_md5 = androidUDID.get("md5");
	  mAndroidAdID_sha1 = androidUDID.get("sha1");
	  mIsLATEnabled = androidUDID.get("lat");
	  // Also stored in a shared field, so the last request's profile stays there.
	  mUserProfile = params.userProfile;
	  
	  try{
		  mStringBuffer.append("&pazid=" + URLEncoder.encode(params.siteId,"UTF-8"));
	  
		  // Optional values are omitted entirely when null rather than sent as "-".
		  if(params.adUnit!=null)
			  mStringBuffer.append("&adunit=" + URLEncoder.encode(params.adUnit,"UTF-8"));
			//ONLY FOR TESTING!!
		  if(params.testMode)
		  	  mStringBuffer.append("&test=true");
		  
		  if(params.campaignId!=null)
			  mStringBuffer.append("&cid=" + URLEncoder.encode(params.campaignId,"UTF-8"));
	  
		  mStringBuffer.append("&reqType=app&sdk=" + URLEncoder.encode(Config.SDK_VERSION,"UTF-8"));  
		  mStringBuffer.append("&ua=" + URLEncoder.encode(mUserAgent,"UTF-8"));

		  //TODO implement hwid or hashid
	  	  mStringBuffer.append("&hwid:md5=" + URLEncoder.encode("-","UTF-8"));
		  mStringBuffer.append("&hwid:sha1=" + URLEncoder.encode("-","UTF-8"));
		  
		  // If a map key was absent, its null value makes encode throw, and the body ends before
		  // this pair.
		  mStringBuffer.append("&gaid=" + URLEncoder.encode(mAndroidAdID,"UTF-8"));
		  mStringBuffer.append("&gaid:md5=" + URLEncoder.encode(mAndroidAdID_md5,"UTF-8"));		  
		  mStringBuffer.append("&gaid:sha1=" + URLEncoder.encode(mAndroidAdID_sha1,"UTF-8"));
		  
		  mStringBuffer.append("&opt_out=" + URLEncoder.encode(mIsLATEnabled,"UTF-8"));
		  
		  mStringBuffer.append("&devModel=" + URLEncoder.encode(mDevModel,"UTF-8"));
		  mStringBuffer.append("&devBrand=" + URLEncoder.encode(mDevBrand,"UTF-8"));

		  // getIMSI is evaluated for each request rather than once in init.
		  mStringBuffer.append("&imsi=" + URLEncoder.encode(getIMSI(),"UTF-8"));
		  mStringBuffer.append("&mcc=" + URLEncoder.encode(mCarrierMCC,"UTF-8"));		  
		  mStringBuffer.append("&mnc=" + URLEncoder.encode(mCarrierMNC,"UTF-8"));
		  
		  mStringBuffer.append("&devPhoneType=" + URLEncoder.encode(mDevPhoneType,"UTF-8"));
		  mStringBuffer.append("&devCarrier=" + URLEncoder.encode(mDevCarrier,"UTF-8"));
		  mStringBuffer.append("&devCarrierMCC=" + URLEncoder.encode(mDevCarrierMCC,"UTF-8"));
		  
		  // The roaming key is present only when init saw roaming; otherwise it is left out.
		  if(mDevCarrierRoam.equals("true"))
			  mStringBuffer.append("&devCarrierRoam=" + URLEncoder.encode(mDevCarrierRoam,"UTF-8"));
			
		  // Sends the numeric code from getNetworkConnectionType, 0 through 6.
		  mStringBuffer.append("&ct="+URLEncoder.encode(String.valueOf(mPhoneConnectionType),"UTF-8"));
		  mStringBuffer.append("&devCarrierMNC=" + URLEncoder.encode(mDevCarrierMNC,"UTF-8"));

		  mStringBuffer.append("&devVer=" + URLEncoder.encode(mDevAndroidRelVer,"UTF-8"));
		  mStringBuffer.append("&devManu=" + URLEncoder.encode(mDevManu,"UTF-8"));
		  mStringBuffer.append("&devProd=" + URLEncoder.encode(mDevProduct,"UTF-8"));
		  mStringBuffer.append("&devSize=" + URLEncoder.encode(mDevScreenSize,"UTF-8"));
		  
		  // getDataConnectionType can return null, so the key is skipped in that case.
		  if(mDevConType!=null)
			  mStringBuffer.append("&devConType=" + URLEncoder.encode(mDevConType,"UTF-8"));
	  
		  //PLUGIN info
		  mStringBuffer.append("&plugin=" + URLEncoder.encode(mPlugin,"UTF-8"));
		  //APP info
		  mStringBuffer.append("&appPackage=" + URLEncoder.encode(mAppPackage,"UTF-8"));
		  mStringBuffer.append("&appName=" + URLEncoder.encode(mAppName,"UTF-8"));
		  mStringBuffer.append("&appVer=" + URLEncoder.encode(mAppVersion,"UTF-8"));
		  mStringBuffer.append("&locale=" + URLEncoder.encode(mLocale,"UTF-8"));
		  
		  mStringBuffer.append("&sdktype=" + URLEncoder.encode(String.valueOf(params.sdkUse),"UTF-8"));
		  mStringBuffer.append("&adtype=" + URLEncoder.encode(params.adtype,"UTF-8"));
		  if(params.kind!=null)
			  mStringBuffer.append("&kind=" + URLEncoder.encode(params.kind,"UTF-8"));
     
		  // Sent only for kind "app", compared without case, so "APP" also qualifies.
		  if(params.kind!=null && params.kind.equalsIgnoreCase("app"))
			  mStringBuffer.append("&strict_adunit=" + URLEncoder.encode(String.valueOf(params.strictAdUnit),"UTF-8"));
		  
		  // adtype and intstype are encoded without null checks, so a null there ends the body
		  // early through the catch.
		  mStringBuffer.append("&intstype=" + URLEncoder.encode(params.intsType,"UTF-8"));
		  
		  
		  //LOCATION INFO
		  if(mLocCoord!=null)
			  mStringBuffer.append("&loc=" + URLEncoder.encode(mLocCoord,"UTF-8"));

		  // User Targeting info
		  if(mUserProfile!=null)
		  	  {
			  // Numeric profile values go in unencoded and only when positive; text values only
			  // when non-null.
			  if(mUserProfile.age() >0)
			  mStringBuffer.append("&age=" + mUserProfile.age());
		  
			  if(mUserProfile.state()!=null)
			  mStringBuffer.append("&state=" + URLEncoder.encode(mUserProfile.state(),"UTF-8"));
		  
			  if(mUserProfile.city()!=null)
			  mStringBuffer.append("&city=" + URLEncoder.encode(mUserProfile.city(),"UTF-8"));
		  
			 if(mUserProfile.dateOfBirth()!=null)
			  mStringBuffer.append("&dob=" + URLEncoder.encode(mUserProfile.dateOfBirth(),"UTF-8"));
		  
			  if(mUserProfile.income()>0)
			  mStringBuffer.append("&income=" + mUserProfile.income());
		  
			  if(mUserProfile.gender()!=null)
			  mStringBuffer.append("&gender=" + URLEncoder.encode(mUserProfile.gender(),"UTF-8"));
		  
			  if(mUserProfile.interests()!=null)
			  mStringBuffer.append("&interests=" + URLEncoder.encode(mUserProfile.interests(),"UTF-8"));
		  
			  if(mUserProfile.keywords()!=null)
			  mStringBuffer.append("&tags=" + URLEncoder.encode(mUserProfile.keywords(),"UTF-8"));
		  
			  if(mUserProfile.postalCode()!=null)
			  mStringBuffer.append("&zip=" + URLEncoder.encode(mUserProfile.postalCode(),"UTF-8"));
		  	  }
	  
	  	  } catch (Exception E) {
		  // Errors are printed, and whatever was appended before the failure is still returned.
		  E.printStackTrace();
	  }
	  
	  return mStringBuffer.toString();
	}
	
	/**
	 * Checks whether the manifest requests the permission, not whether it was granted; a null list
	 * or a lookup error gives false.
	 */
	public  boolean hasPermission(String permission) {
		try {
			PackageManager pManager = context.getPackageManager();
			PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;

			if (requestedPermissions == null)
				return false;

			for (String p : requestedPermissions) {
				if (p.equals(permission)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Reads the subscriber ID only when READ_PHONE_STATE is requested; otherwise it returns the
	 * last stored value, which starts as "-". A null ID is sent as "-".
	 */
	private String getIMSI() {
		String permission = "android.permission.READ_PHONE_STATE";

		if(hasPermission(permission)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mIMSI = telephonyManager.getSubscriberId();
	 		}
		if (mIMSI != null) 
			return mIMSI;
		else
			return "-";
	}
	
	// Codes: 0 no connection, 1 ethernet, 2 wifi, 3 unknown mobile, 4 2G, 5 3G, 6 4G
	private int getNetworkConnectionType(int connType, int connSubType){
		// For example, TYPE_MOBILE with NETWORK_TYPE_HSPA gives 5 and LTE gives 6. An unlisted
		// mobile subtype gives 3, and a type other than wifi, mobile or ethernet gives 0.
		int connectionType=0;
		if(connType==ConnectivityManager.TYPE_WIFI) connectionType=2;
		else
		if(connType==ConnectivityManager.TYPE_MOBILE){
			switch (connSubType){
			case TelephonyManager.NETWORK_TYPE_GPRS: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_EDGE: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_UMTS: connectionType = 5; break;
			case TelephonyManager.NETWORK_TYPE_CDMA: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_1xRTT: connectionType = 4; break;
			case TelephonyManager.NETWORK_TYPE_HSDPA: connectionType = 5; break;
			case TelephonyManager.NETWORK_TYPE_HSUPA: connectionType = 5; break;
			case TelephonyManager.NETWORK_TYPE_HSPA: connectionType = 5; break;
			case TelephonyManager.NETWORK_TYPE_LTE: connectionType = 6; break;
			default: connectionType=3; break;
			}}
		else if(connType==ConnectivityManager.TYPE_ETHERNET) connectionType=1;
		else connectionType = 0; 
		return connectionType;
	}
	/**
	 * Returns null when there is no active network; callers must check.
	 */
	public static NetworkInfo getNetworkInfo(Context context) { 
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		return cm.getActiveNetworkInfo(); 
	}
	
	/**
	 * Runs once from the constructor, so these values are snapshots and are not refreshed for
	 * later requests.
	 */
	private void init() {
		 autoDetectParameters = "blah";
		 mUserAgent = userAgent;
			mDevModel = Build.MODEL;
			 mDevBrand = Build.BRAND;
			 mDevManu = Build.MANUFACTURER;
			 mDevProduct = Build.PRODUCT;
			 mDevAndroidRelVer = Build.VERSION.RELEASE;
			 mAppPackage = context.getPackageName();
		 try 
		 {
			  TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
			  String networkOperatorCode = telephonyManager.getNetworkOperator();
			  // Splits the operator code into its first three characters and the rest, so "310260"
			  // gives "310" and "260". Codes of three characters or fewer leave both as "-".
			  if(networkOperatorCode!=null && networkOperatorCode.length()>3){
			  mCarrierMCC = networkOperatorCode.substring(0,3 );
			  mCarrierMNC =  networkOperatorCode.substring(3 );
			  }
			  mDevCarrier = telephonyManager.getNetworkOperatorName();

			  // An empty or missing operator name becomes "-"; any other name is lowercased.
			  if(mDevCarrier==null || mDevCarrier.equals(""))
				  mDevCarrier = "-";
			  else
				  mDevCarrier = mDevCarrier.toLowerCase();
			  
			  
			  boolean isRoam = telephonyManager.isNetworkRoaming();
			  if(isRoam)
				  mDevCarrierRoam="true";
			  
			  int phonetype = telephonyManager.getPhoneType();
			  if(phonetype == TelephonyManager.PHONE_TYPE_GSM)
				  mDevPhoneType = "gsm";
			  else if(phonetype == TelephonyManager.PHONE_TYPE_CDMA)
				  mDevPhoneType = "cdma";
			  else
				  mDevPhoneType = "other";
		 }
		 catch(Exception E){}
		 
		 try{
		  NetworkInfo nw = getNetworkInfo(context);
		  // Only a connected active network updates the code; otherwise it stays 0.
		  if(nw!=null && nw.isConnected())
		  mPhoneConnectionType = getNetworkConnectionType(nw.getType(), nw.getSubtype());
		 }
		 catch(Exception E){}
		 

		 mDevConType = getDataConnectionType();
		 try {
		   PackageManager pm = context.getPackageManager();
		   if (pm != null) {
		     // Version and label come from the package manager; a missing package leaves both as
		     // "-".
		     PackageInfo pi = pm.getPackageInfo(mAppPackage, 0);
		   mAppVersion  = pi.versionName;
		                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		      if (ai != null) {
		       CharSequence cs = pm.getApplicationLabel(ai);
		       if (cs != null) {
		  mAppName =  cs.toString();
		       }
		      }
		    }
		   } catch (PackageManager.NameNotFoundException nnfex) {
		   }
		   // The locale's toString form, for example "en_US".
		   mLocale = context.getResources().getConfiguration().locale.toString();
		   // May be null, in which case the loc key is left out of the body.
		   mLocCoord = getLocCoordinates();
}


	/**
	 * Asks for the best enabled provider for fine accuracy at low power and uses its last known
	 * fix, without requesting a new one. It returns "lat,lng", for example "37.42,-122.08", or
	 * null when there is no fix or anything throws.
	 */
	private String getLocCoordinates() {
		try{
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy( Criteria.ACCURACY_FINE );
		criteria.setAltitudeRequired( false );
		criteria.setBearingRequired( false );
		criteria.setCostAllowed( true ); // Can I cost money, for exemple if it use 3G
		criteria.setPowerRequirement( Criteria.POWER_LOW);
		String strLocationProvider = lm.getBestProvider( criteria, true );
		Location localisation = lm.getLastKnownLocation( strLocationProvider );
		
		if(localisation == null) return null;
		String curCoordinates = localisation.getLatitude() + "," + localisation.getLongitude();
		return curCoordinates;
		}catch(Exception E){
			return null;
		}

	}
	 /**
	  * Returns "wifi", "mobile-" plus the subtype (for example "mobile-13"), or "type-subtype"
	  * (for example "9-0"). With no active network, info is null and the resulting exception
	  * returns null.
	  */
	 private String getDataConnectionType()
	 {
			try{
				ConnectivityManager cm =
				            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo info = cm.getActiveNetworkInfo();
				 
				 int netType = info.getType();
				 int netSubtype = info.getSubtype(); 
				 if (netType == ConnectivityManager.TYPE_WIFI) {
					 return "wifi";
				 }
				 else if (netType == ConnectivityManager.TYPE_MOBILE) {
					 return "mobile-" + netSubtype;
				 }
				 else 
					 return netType+"-"+netSubtype;
			}catch(Exception E){
				return null;
			}

	 }
	 
	 /**
	  * A null argument turns testing mode off; any non-null string, even empty, turns it on.
	  */
	 public void setAdForTesting(String s) {
		 testAdContent = s;
		 if(s != null)
			isMRAIDTesting = true;
		 else
			isMRAIDTesting = false;
	 }
}
