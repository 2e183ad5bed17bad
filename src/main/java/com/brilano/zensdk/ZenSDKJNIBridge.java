/*
 * Static bridge between native code and the Android side of the SDK. Device and app info getters
 * return values from Build, Locale, UUID or ZenSDK directly on the calling thread. Billing, ad,
 * sharing and HelpShift actions are wrapped in Runnables posted through ZenSDK.AsyncRunOnUiThread,
 * so they return before the work runs and give the caller no result. nativeFunCallback goes the
 * other way, posting to the GL thread and handing a function name and JSON string to the native
 * onNativeFunCallback. The methods at the end have empty bodies or fixed return values.
 */
package com.brilano.zensdk;

import android.os.Build;

import com.torreno.helpshift.HelpShiftManager;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.tracking.ZenTrackingManager;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class ZenSDKJNIBridge {
	/**
	 * Log tag passed to every ZenLog.print call in this class.
	 */
	private static String TAG = "ZenSDK";
	// For pn
	enum PN_USER_FIELD {
		PN_USER_FIELD_IS_PAID,
		PN_USER_FIELD_CURRENT_LEVEL,
	}

    // Native callback
	public static native void onNativeFunCallback(String funName, String paramJson); 

	// For androidId, deviceModel, osVersion, language
	public static String getAndroidId() {
		// Also called by the tracking methods, which pass this id as the device argument of each
		// event.
		return ZenSDK.getAndroidId();
	}
	
	public static String getDeviceModel() {
		// Same value as getDeviceCode, since both read Build.MODEL.
		return Build.MODEL;
	}
	
	public static String getOsType() {
		return "Android";
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getLanguage() {
		// Read from the default locale on each call, so it reflects locale changes at runtime; for
		// example an English locale gives "en".
		return Locale.getDefault().getLanguage();
	}

	public static String generateGuid() {
		// Each call makes a new random UUID in the 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}

	// For package name
	public static String getPackageName() {
		return ZenSDK.getAppPackageName();
	}
	
	// For ip
	public static String getIp() {
		return ZenSDK.getIp();
	}
	
	// For gaid
	public static String getGaid() {
		return ZenSDK.getGaid();
	}
	
	// For adjustId
	public static String getAdjustId() {
		return ZenSDK.getAdjustId();
	}

	// For region
	public static String getRegion() {
		// Country part of the default locale, such as "US"; a locale with no country gives an
		// empty string.
		return Locale.getDefault().getCountry();
	}

	// For deviceCode(name)
	public static String getDeviceCode() {
		return Build.MODEL;
	}
	
	// For version info
	public static ZenPackageInfo FetchPackageInfo() {
		return ZenSDK.FetchPackageInfo();
	}

	// For network status
	public static boolean isNetworkConnected() {
		return ZenSDK.isNetworkConnected();
	}
	
    // For Billing
	public static void Purchase(final String productId) {
		// The purchase runs later on the UI thread, so this returns at once and the outcome must
		// come back by another path.
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenPaymentChannelManager.getInstance().purchase(productId);
			}
		});
	}

	/**
	 * Parses a JSON array of product ids before posting; for example "[\"a\",\"b\"]" becomes a
	 * two-element array and requestProducts receives both ids with extraInfo unchanged.
	 */
	public static void GetProductsInfo(String skusJson, final String extraInfo) {
		try {
			JSONArray array = new JSONArray(skusJson);
			// Copied into a final array because the anonymous Runnable below can only capture
			// final locals.
			final String[] skusArr = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				skusArr[i] = array.getString(i);
			}
			ZenSDK.AsyncRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					ZenPaymentChannelManager.getInstance().requestProducts(skusArr, extraInfo);
				}
			});
		} catch (JSONException e) {
			// On malformed JSON the stack trace is printed and no product request is posted.
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the calling thread and returns the result directly, unlike the posted billing calls
	 * around it.
	 */
	public static boolean isPurchaseServiceValid() {
		return ZenPaymentChannelManager.getInstance().isPurchaseServiceValid();
	}
	
	public static void reconnectService() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenPaymentChannelManager.getInstance().reconnectService();
			}
		});
	}
	
	public static void Consume(final String purchaseId) {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenPaymentChannelManager.getInstance().consume(purchaseId);
			}
		});
	}
	
	public static void GetRecentHistoryReceiptList() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenPaymentChannelManager.getInstance().getRecentHistoryReceiptList();
			}
		});
	}

	public static void GetUnverifiedReceiptList() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenPaymentChannelManager.getInstance().getUnverifiedReceiptList();
			}
		});
	}

	// for tracking
	public static void TrackEventLogin(String loginType) {
		// Sends only the login type plus the device id.
		ZenTrackingManager.getInstance().onEventSocialLogin(loginType, getAndroidId());
	}
	
	public static void TrackEventPurchase(String channel, String productId, String currency, float price, String transactionId) {
		// The arguments are reordered for onEventPurchase, with channel moved from first to fifth
		// place and the device id appended.
		ZenTrackingManager.getInstance().onEventPurchase(productId, currency, price, transactionId, channel, getAndroidId());
	}
	
	public static void TrackEventLevel(String eventId, String level) {	
		// Level goes first and eventId second, the reverse of this method's parameter order.
		ZenTrackingManager.getInstance().onEventLevelRecord(level, eventId, getAndroidId());
	}
	
	public static void TrackEvent(String eventName, HashMap<String, String> eventData) {
		// The map is passed through as given, with no device id added.
		ZenTrackingManager.getInstance().onEventCommon(eventName, eventData);
	}

    public static void TrackEventNew(String eventName, String levelReached,
                                  String progressionType) {
        ZenTrackingManager.getInstance().onEventCommonNew(eventName,levelReached,progressionType);
    }
	
	// For Ad
	private static void initNewAdConfigs(final String adConfigs) {
		ZenLog.print(TAG, "Init new ad configs in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.initNewAdConfigs(adConfigs);
			}
		});
	}
	
	/**
	 * Create new ad Manager
	 * @param adConfigs
	 */
	private static void initNewAdManager(final String adConfigs) {
		ZenLog.print(TAG, "Init new ad manager in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.initNewAdManager(adConfigs);
			}
		});
	}
	
	/**
	 * Create new rewarded video ad manager
	 * @param adConfigs
	 */
	private static void initNewRvAdManager(final String adConfigs) {
		ZenLog.print(TAG, "Init new rv ad manager in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.initNewRvAdManager(adConfigs);
			}
		});
	}
	
	public static void loadAdNew() {
		ZenLog.print(TAG, "load Ad New in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.loadAdNew();
			}
		});
	}
	
	/**
	 * Check if Ad of custom type is ready to show
	 * @param iFlag	Custom flag for ad type
	 * @return whether the ad is ready
	 */
	public static boolean isAdReadyNew(final int iFlag) {
		// Checked synchronously on the calling thread, so native code gets an answer without
		// waiting for the UI thread; iFlag is passed unchanged.
		return ZenSDK.isAdReadyNew(iFlag);
	}
	
	
	/**
	 * Also synchronous, and logs on every call.
	 */
	public static boolean isRvAdReady() {
		ZenLog.print(TAG, "isRvAdReady in JNI!");
		return ZenSDK.isRvAdReady();
	}
	
	/**
	 * Show ad new
	 * @param iFlag Custom flag for ad type
	 */
	public static void showAdNew(int iFlag) {
		ZenLog.print(TAG, "Show ad new in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				// iFlag is not declared final but is never reassigned, so Java 8 and later let the
				// Runnable capture it.
				ZenSDK.showAdNew(iFlag);
			}
		});
	}
	
	
	public static void showRewardVideo() {
		ZenLog.print(TAG, "Show rv ad in JNI!");
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.showRewardVideo();
			}
		});
	}

	// For sharing
	private static void share(final String info) {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZenSDK.share(info);
			}
		});
	}
	
	// For HelpShift

    public static void showHelpShiftFAQs(final HashMap<String, String> tags) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tags are captured by reference, so changes the caller makes to the map before
                // the Runnable runs will be seen.
                HelpShiftManager.getInstance().showFAQs(tags);
            }
        });
    }
	
	public static void showConversation(final HashMap<String, String> tags) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                HelpShiftManager.getInstance().showConversation(tags);
            }
        });
	}
	
	public static void addHelpShiftPropertyString(final String key, final String value) {
	    ZenSDK.AsyncRunOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            HelpShiftManager.getInstance().addPropertyString(key, value);
	        }
	    });
	}
	
	public static void addHelpShiftPropertyInteger(final String key, final int value) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                HelpShiftManager.getInstance().addPropertyInteger(key, value);
            }
        });
	}
	
	public static void addHelpShiftPropertyDate(final String key, final int value) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // value is in seconds
                Timestamp tm = new Timestamp(value * 1000L);
                // The 1000L factor makes the product a long, so values above about 2,147,483
                // seconds don't overflow int; for example 1700000000 seconds becomes 1700000000000
                // ms before the Date is built from it.
                Date date = new Date(tm.getTime());
                HelpShiftManager.getInstance().addPropertyDate(key, date);
            }
        });
	}
	
	public static void showHelpShiftMessage(final String messageId) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                HelpShiftManager.getInstance().showMessage(messageId);
            }
        });
	}
	
    public static void showHelpShiftInbox() {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                HelpShiftManager.getInstance().showInbox();
            }
        });
	}
    
    public static void loginHelpShift(final String id, final String name, final String email) {
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three values reach the HelpShift login on the UI thread in the same order
                // they are given.
                HelpShiftManager.getInstance().login(id, name, email);
            }
        });
	}
    
   public static void logoutHelpShift() {
       ZenSDK.AsyncRunOnUiThread(new Runnable() {
           @Override
           public void run() {
               HelpShiftManager.getInstance().logout();
           }
       });
	}
   
   public static void nativeFunCallback(final String funName, final String paramJson) {
       // Unlike the other wrappers this posts to the GL thread, so the native onNativeFunCallback
       // runs there and not on the caller's thread or the UI thread.
       ZenSDK.AsyncRunOnGLThread(new Runnable() {
           @Override
           public void run() {
        	   ZenLog.print(TAG, "nativeFunCallback in JNI!");
        	   // funName and paramJson reach native code unchanged.
        	   ZenSDKJNIBridge.onNativeFunCallback(funName, paramJson);
           }
       });
   }

    // Below methods are no-op stubs
    public static void GetProductsInfoV1(String[] skusArr) {

    }

    /**
     * Does nothing; Purchase is the method that actually starts a purchase.
     */
    public static void PurchaseV1(String productId) {

    }

    public static void LoadAD() {

    }

    private static void initAppLovin() {

    }

    private static void initAdmob(String[] testIpnAdIds, int numAdId, String admobPublisherId, String sAdId0, String sAdId1, String[] sDefAdIds, String categroys) {

    }


    private static boolean IsApplovinRewardedVideoReady() {
        // Always reports not ready.
        return false;
    }

    private static void ShowApplovinRewardedVideo() {

    }

    private static void RequestFyberRewardedVideo() {

    }

    private static boolean IsFyberRewardedVideoReady() {
        // Always reports not ready.
        return false;
    }

    private static void ShowFyberRewardedVideo() {

    }

    // For ad (ipn) show / hide / query by channel etc
    public static void ShowAdWhenReady(String sSectionName, int nAdIndex) {

    }

    public static void ShowAdByChannel(String sAdChannelName, int nAdIndex) {

    }

    public static void HideBannerAdByChannel(String sAdChannelName) {

    }

    public static void ShowBannerAdByChannel(String sAdChannelName, boolean bAlignBot, boolean bLeftEdge) {

    }

    public static void ShowCrossPromoteADByChannel(String sAdChannelName, int nLeftPos, int nTopPos) {

    }

    public static int[] queryBannerAdStateByChannel(String sAdChannelName) {
        // Returns a new one-element array holding 0 for any channel name.
        return new int[1];
    }

    private static String GetPnUserId(String tmp) {
        // Ignores its argument and returns a fixed value.
        return "";
    }

    public static void SendPnToUser(String sUserId, String sTitle, String sMessage, String sTag) {

    }

    /**
     * Accepts any value type for vValue and does nothing with it.
     */
    public static void SetPnValue(String sKey, Object vValue, boolean bSound) {

    }

    private static void SetPnUserValue(String sUserId, PN_USER_FIELD eField, Object vValue, boolean bSound) {

    }

    /**
     * Does nothing, and does not delegate to SetPnUserValue with PN_USER_FIELD_IS_PAID.
     */
    public static void SetPnUserValueIsPaid(String sUserId, boolean bPaid, boolean bSound) {

    }

    /**
     * Does nothing, and does not delegate to SetPnUserValue with PN_USER_FIELD_CURRENT_LEVEL.
     */
    public static void SetPnUserValueCurrentLevel(String sUserId, int nLevel, boolean bSound) {

    }

    private static void initChartboost(String appId, String appSignature, int orientation) {

    }
}
