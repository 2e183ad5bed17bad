/*
 * Keeps the app's store platform in static state and builds store links from it.
 * initPlatformController must run first: it stores the platform and package name, picks the Google
 * or Amazon URL prefixes and then registers the HTTP link with AppRater. openAppLink later opens
 * the store page on the GL thread through BaseMain.
 */
package com.brilano.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilano.log.MyLog;
import com.brilano.worldtourcasino.BaseMain;

import org.codechimp.apprater.AppRater;

public class PlatformController {
	
    
    private static final String TAG = "PlatformController";
    
    private static final String GOOGLE_APP_URL = "market://details?id=";
    private static final String GOOGLE_APP_HTTP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String AMAZON_APP_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    
    public static final String PLATFORM_GOOGLE = "google";
    public static final String PLATFORM_AMAZON = "amazon";
    
    /**
     * Stays "UNKNOWN" until initPlatformController replaces it.
     */
    private static String mPlatform = "UNKNOWN";
    private static String mCurAppUrl = GOOGLE_APP_URL;
    private static String mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
    
    private static String APP_PNAME;
    

	public static void initPlatformController(Context context, String platform) {
		mPlatform = platform;
		APP_PNAME = context.getPackageName();
		// A platform matching neither constant keeps the current URLs, which start as Google's.
		if (getCurrentPlatform().equals(PLATFORM_GOOGLE)) {
			mCurAppUrl = GOOGLE_APP_URL;
			mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
		}else if (getCurrentPlatform().equals(PLATFORM_AMAZON)) {
			mCurAppUrl = AMAZON_APP_URL;
			// Amazon uses the same HTTP link for both the app link and the web link.
			mCurAppHttpURL = AMAZON_APP_URL;
		}
		
      	// Runs last, because it needs the chosen HTTP prefix and APP_PNAME.
      	AppRater.app_launched(context, getAppHttplink());
	}
    
	public static String getCurrentPlatform() {
		return mPlatform;
	}
	
	public static String getAppHttplink(){
		return mCurAppHttpURL + APP_PNAME;
	}
	
    public static void openAppLink(){
    	
    	BaseMain.getInstance().runOnGLThread(new Runnable() {

	    	public void run() {
		    	try
		    	{
		    		BaseMain.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCurAppUrl + APP_PNAME)));
		    	}
		    	catch (Exception e)
		    	{
		    		MyLog.e("OpenURL", e.toString());
		    	}	
	    	}
		});
    }
    
}
