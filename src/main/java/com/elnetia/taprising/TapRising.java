/*
 * Bridges a cocos2d-x game running in this activity to Android services: Google Play billing, Play
 * Games leaderboards, the Unity Ads, Vungle and AdColony rewarded-video networks, Everyplay
 * recording, sharing and store links. Native code calls the public static Java* methods, which
 * post onto the main thread through the static instance ne and its handler. Results go back by
 * queueing native callbacks on the GL thread with mGLView.queueEvent. Purchases run
 * JavaPurchasedStart, then helper setup and an inventory query that reports the price, then
 * JavaSelectItemFunc, the purchase listener and the consume listener, which ends in PurchasedFunc.
 * onCreate must have set ne, and onCreateView mGLView, before any entry point runs.
 */
package com.elnetia.taprising;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;
import com.google.android.gms.games.Games;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyNativeAdListener;
import com.jirbo.adcolony.AdColonyNativeAdMutedListener;
import com.jirbo.adcolony.AdColonyNativeAdView;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.elnetia.util.IabHelper;
import com.elnetia.util.IabResult;
import com.elnetia.util.Inventory;
import com.elnetia.util.Purchase;
import com.elnetia.util.SkuDetails;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity is itself the listener for Everyplay, Unity Ads and AdColony, so those SDK
 * callbacks arrive on the methods below instead of separate listener objects.
 */
public class TapRising extends BaseGameActivity implements IEveryplayListener,
														   IUnityAdsListener,
														   AdColonyAdAvailabilityListener, AdColonyNativeAdListener, AdColonyNativeAdMutedListener, AdColonyAdListener{
	
 /**
  * Network chosen by canADShow and read by ADShow: -1 none, 0 Unity Ads, 1 Vungle, 2 AdColony.
  */
 static int __adType = 0;
 /**
  * Reset to false by ADShow and set true by the Vungle onVideoView callback when the view
  * completed; onAdEnd reads it to choose ADWatchFinish or ADWatchFailed.
  */
 static boolean __isADWatched = false;
 /**
  * Mirrors the last availability value AdColony reported through onAdColonyAdAvailabilityChange;
  * canADShow uses it as the lowest-priority choice.
  */
 static boolean _isADColony = false;
 /**
  * Starts true and is cleared by onVideoCompleted when a Unity video is skipped; nothing sets it
  * back, so for the rest of the process canADShow falls through to Vungle or AdColony.
  */
 static boolean __isUnityADSSupport = true;

 /**
  * Assigned in onCreateView; each native call in this class is made inside a runnable queued on
  * it, so it runs on the GL thread instead of the caller's thread.
  */
 private GLSurfaceView mGLView;
 
 /**
  * Managed-dialog id built by onCreateDialog, shown by JavaShareReady and dismissed by shareGame.
  */
 private static final int DIALOG_LOADING = 1121;
 
 private static final String TAG = "taprising";
 
 // Everyplay credentials
 private static String CLIENT_ID = "YOUR_EVERYPLAY_CLIENT_ID";
 private static String CLIENT_SECRET = "YOUR_EVERYPLAY_CLIENT_SECRET";
 private static String REDIRECT_URI = "https://m.everyplay.com/auth";

 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
  			 
        // Kept for dispatchKeyEvent, which adjusts the music stream itself because it consumes the
        // volume keys.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        // Every static entry point dereferences ne.handler, so a call from native code before this
        // assignment throws NullPointerException.
        ne = this;
        // Stays null until InappStart builds a helper; onBuyPoint and onActivityResult rely on
        // that having happened.
        mHelper = null;

        // Up to 10 simultaneous streams on the music stream; released in onDestroy.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        
        // Passing this registers the activity as the IUnityAdsListener, so onFetchCompleted and
        // onVideoCompleted below receive the results.
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
        // vunglePub is already set here because instance field initializers run when the activity
        // is constructed, before onCreate.
        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        globalAdConfig.setSoundEnabled(true);
        // vungleListener turns the end of a Vungle ad into ADWatchFinish or ADWatchFailed.
        vunglePub.setEventListeners(vungleListener);
        
        // The zone id configured here has to match the zone used when ADShow builds the
        // AdColonyVideoAd.
        AdColony.configure(this , "version:1.6,store:google",
                "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        // Availability changes update _isADColony, which canADShow checks.
        AdColony.addAdAvailabilityListener(this);
    }
 	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        mGLView = glSurfaceView;
        return glSurfaceView;
    }
    
    @Override 
    protected void onPause() { 
        super.onPause(); 
        
        vunglePub.onPause();
        AdColony.pause();
        // The pause is queued rather than called so the native engine pauses on its own GL thread.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
            	PauseCocos2dx();
            }
        });
    }

    @Override
    protected void onResume() { 
        super.onResume(); 

        // Rebinds Unity Ads to the current activity instance each time it resumes.
        UnityAds.changeActivity(this);
        vunglePub.onResume();
        AdColony.resume(this);
    }
 	
    @Override
    public void onDestroy() {
    	super.onDestroy();
        
        Log.d("taprising", "Destroying helper.");
        // The helper is disposed and cleared so a late billing callback sees mHelper as null.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        soundPool.release();
    }
    
    
    /**
     * Builds the product id from the two numbers, so iType 2 and iSubType 1 give
     * "com.elnetia.taprising.2.1". It is stored in the static SKU_POINT_0 that every billing
     * listener compares against, so only one product can be in progress at a time.
     */
    public static void JavaPurchasedStart(final int iType,final int iSubType){
    	Log.d("taprising", "Creating IAB helper.");
    	// The handler was created on the thread that constructed the activity, the main thread, so
    	// billing setup and dialogs run there even when native code calls from the GL thread.
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	SKU_POINT_0 = SKU_POINT + "." + iType  + "." + iSubType;
        		Log.d("taprising", "SKU_POINT  = " + SKU_POINT_0);
        		TapRising.ne.InappStart(iType);
            }
        });
    }
  
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Pass on the activity result to the helper for handling
        if (requestCode == RC_REQUEST) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Disposes any previous helper and builds a new one on each call, so each product query starts
     * from a fresh, asynchronous setup.
     */
    void InappStart(int iType) {
    	
    	if (mHelper != null) mHelper.dispose();
    	mHelper = null;
    	
    	String base64EncodedPublicKey =
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";
    	
        Log.d("taprising", "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
        mHelper.enableDebugLogging(false);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("taprising", "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("taprising", "Setup finished.");

                // Any setup failure is reported to native code as PurchasedFunc(-1), the same
                // value each failure path in the billing flow uses.
                if (!result.isSuccess()) {
                	complain("Problem setting up in-app billing: " + result);
                	mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        	PurchasedFunc(-1);
                        }
                    });
                    return;
                }
                
                // onDestroy or a newer InappStart call can clear or replace mHelper while setup is
                // still pending, so the callback checks it before querying.
                if(mHelper == null){
                	complain("Problem setting up in-app billing: " + result);
                	mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        	PurchasedFunc(-1);
                        }
                    });
                	return;
                }

                // IAB is set up; query the inventory for the current item.
                Log.d("taprising", "Setup successful. Querying inventory.");
                // The query covers only the current product, and the true argument asks for its
                // details so the price can be read.
                String[] moreSkus = {SKU_POINT_0 };
                mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own 
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success it sends the localized price of SKU_POINT_0 to native code as SetPriceFunc(0,
        // price), then consumes any copy of that product the user already owns.
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
            Log.d("taprising", "Query inventory finished.");     
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                    	PurchasedFunc(-1);
                    }
                });
                return;
            }else{
            	// getSkuDetails returns null when the store did not return the requested product;
            	// that is reported as -1, but the owned-purchase check below still runs.
            	final SkuDetails d = inventory.getSkuDetails(SKU_POINT_0);
            	if(d == null){
            		complain("Problem get price of in app item ");
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        	PurchasedFunc(-1);
                        }
                    });
            	}else{
            		mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        	Log.d("taprising", "Set Price Function #0 called.");
                        	SetPriceFunc(0,d.getPrice());
                        	Log.d("taprising", "Set Price Function #0 called After.");
                        }
                    });
            	}
            }    	
            // If the item is already owned, consume it right away
            Purchase ownedPurchase = inventory.getPurchase(SKU_POINT_0);
            // A purchase left unconsumed from an earlier session is consumed here, and
            // mConsumeFinishedListener then reports it as PurchasedFunc(0), so the user still
            // receives it.
            if (ownedPurchase != null && verifyDeveloperPayload(ownedPurchase)) {
                Log.d("taprising", "We have gas. Consuming it6.");
                mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
                return;
            }
            else{
            	Log.d("taprising", "Query inventory was successful.");
            }
        }
    };
    
    // Called from native code when the user picks an item to buy
    public static void JavaSelectItemFunc(int iIndex){
    	Log.d("JNITest", "JavaSelectItemFunc=" + iIndex);
    	ne.onBuyPoint(iIndex);
    }
    
    /**
     * Called directly from JavaSelectItemFunc without posting to the handler, so it runs on the
     * caller's thread. It needs mHelper from an earlier JavaPurchasedStart.
     */
    public void onBuyPoint(final int iIndex) {

        Log.d("taprising", "Buy button clicked.");

        if (mSubscribedToInfiniteGas) {
            complain("No need! You're subscribed to infinite gas. Isn't that awesome?");
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	PurchasedFunc(-1);
                }
            });
            return;
        }
        
        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        Log.d("taprising", "Launching purchase flow fo Points=" + iIndex);
        
        // The payload stays empty because verifyDeveloperPayload does not read it.
        String payload = "";
       
        // Only index 0 launches a purchase; any other index returns without calling PurchasedFunc,
        // so native code gets no answer.
        if(iIndex == 0){
        	// RC_REQUEST routes the store's result back through onActivityResult to the helper,
        	// which then calls mPurchaseFinishedListener.
        	mHelper.launchPurchaseFlow(this, SKU_POINT_0 , RC_REQUEST,
        			mPurchaseFinishedListener, payload);
        }
       
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failure or a failed payload check reports -1. A successful purchase of SKU_POINT_0 is
        // consumed, and the item is granted only after consumption succeeds. A purchase of any
        // other product ends here with no callback.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("taprising", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
            	complain("Error purchasing: " + result);
            	 mGLView.queueEvent(new Runnable() {
                     @Override
                     public void run() {
                     	PurchasedFunc(-1);
                     }
                 });
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
            	complain("Error purchasing. Authenticity verification failed.");
            	 mGLView.queueEvent(new Runnable() {
                     @Override
                     public void run() {
                     	PurchasedFunc(-1);
                     }
                 });
                return;
            }

            Log.d("taprising", "Purchase successful.");

            
            if (purchase.getSku().equals(SKU_POINT_0)) {
            	// consume the purchased item
            	Log.d("taprising", "Purchased product : " + SKU_POINT_0);
            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            	return;
            }    
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("taprising", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // Maps the consumed product to item index 0 and anything else to -1. Only 0 is
                // sent to native code, and a failed consume only shows an alert, so in both other
                // cases PurchasedFunc is not called.
                final int iItem = purchase.getSku().equals(SKU_POINT_0 ) ? 0 : -1;
                if(iItem >= 0){
                	mGLView.queueEvent(new Runnable() {
						@Override
						public void run() {
							PurchasedFunc(iItem);
						}
					});
                }
            }
            else {
            	complain("Error while consuming: " + result);
            }          
            Log.d("taprising", "End consumption flow.");
        }
    };
    
    /** Accepts every purchase; the developer payload is not checked. */
    boolean verifyDeveloperPayload(Purchase p) {
        	return true;
    }
    
    /**
     * Logs the message as an error and also shows it to the user through alert.
     */
    void complain(String message) {
        Log.e("taprising", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener on the neutral button lets it only dismiss the dialog.
        bld.setNeutralButton("OK", null);
        Log.d("taprising", "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    /**
     * Runs on the caller's thread. startActivity throws ActivityNotFoundException if no app can
     * view the URL.
     */
    public static void OpenUrl(String strUrl)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strUrl));
		ne.startActivity(i);
    }
    
    
    public static void RateThisApp(){
    	Log.d("Java", "RateThisApp");
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.rate();
            }
        });
    }
    
    public void rate() {
    	String name = ne.getPackageName();
    	Log.d("Java", "RateThisApp name" + name);
    	Uri uri = Uri.parse("market://details?id="+name);
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	try {
    		startActivity(goToMarket);
    	} catch (ActivityNotFoundException e) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+name)));
    	}
    }
    
    public static void GetNineElements(){
    	Log.d("Java", "RateThisApp");
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.getNE();
            }
        });
    }
    
    /**
     * Same store-then-web fallback as rate, for the fixed package named below instead of this
     * app's own package.
     */
    public void getNE() {
    	String name = "com.elnetia.nineelements";
    	Log.d("Java", "RateThisApp name" + name);
    	Uri uri = Uri.parse("market://details?id="+name);
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	try {
    		startActivity(goToMarket);
    	} catch (ActivityNotFoundException e) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+name)));
    	}
    }
    
    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult.
     */
    static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow
    
    IabHelper mHelper;

   
    boolean mSubscribedToInfiniteGas = false;
    
    
    
    /**
     * Default product id until JavaPurchasedStart overwrites it; every billing listener compares
     * against its current value.
     */
    static String SKU_POINT_0="com.elnetia.taprising.0.0";
    static final String SKU_POINT = "com.elnetia.taprising";
    static TapRising ne;
    
    private Handler handler = new Handler();
    
    /**
     * Posts to the main thread so the leaderboard activity or sign-in UI starts from there.
     */
    public static void ShowGameCenter(int iShow){
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.StartGameCenter(iShow);
            }
        });
    }
    
    /**
     * When signed in, opens the all-leaderboards screen with request code 3000. Otherwise it sets
     * m_bStartGameCenter, signs out and begins a user-initiated sign-in, and onSignInSucceeded
     * opens the screen afterwards. Exceptions are logged and swallowed.
     */
    void StartGameCenter(int iShow)  {
		try{
			if(isSignedIn() == true){
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),3000);
	       }
	       else{
	    	   	m_bStartGameCenter = true;
	    	   	signOut();
	    	   	beginUserInitiatedSignIn();
	       } 	
		}catch(Exception e){
			Log.e("taprising", "Opening leaderboards failed.", e);
		}
	}
    
    @Override
	public void onSignInFailed() {
		Log.i("taprising", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd..");		
		// Records the failed sign-in; m_bStartGameCenter is left as it was, so a later successful
		// sign-in still opens the leaderboards.
		m_bLogin = false;
	}
	
    boolean m_bLogin = false;
	boolean m_bShowLogin = true;
	/**
	 * Pending request to show leaderboards once sign-in completes; set by StartGameCenter and
	 * cleared by onSignInSucceeded.
	 */
	boolean m_bStartGameCenter = false;
	boolean m_bStartAchivement = false;
	
	@Override
	public void onSignInSucceeded() {
		Log.d("taprising", "Sign-in succeeded.");
		m_bLogin = true;		
		Log.i("taprising", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd..");
		
		if(m_bStartGameCenter == true) // 게임센터 실행 
		{
			// Cleared before launching so later sign-ins do not reopen the leaderboards.
			m_bStartGameCenter = false;
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),3000);
		}
	}
	
	void Login(){
		if (!isSignedIn()) {
			signOut();
		}
	}
    
    /**
     * Posts the submission to the main thread; setHighScore logs and drops the score if
     * submitScore throws.
     */
    public static void SetHighScore(String strID, long iScore){
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.setHighScore(strID, iScore);
            }
        });
    }
    
    void setHighScore(String strID, long iScore){
    	try{
    		Games.Leaderboards.submitScore(getApiClient(), strID, iScore);
    	}catch(Exception e){
    		Log.e("taprising", "Score submission failed.", e);
    	}
    }
    
    public static void JavaCloseGame()
    {	
    	Log.d("taprising", "EPLOG: JavaADShow.");
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.CloseGame();
            }
        });
    }

    /**
     * Queues a native pause before showing the dialog so the game stays frozen while it is open.
     * YES ends the process at once with System.exit(0), without the normal lifecycle callbacks. NO
     * and cancelling both queue ResumeCocos2dx, so the game does not stay paused.
     */
    public void CloseGame(){ 
    	//일시정지
    	mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
            	PauseCocos2dx();
            }
        });
    	
        new AlertDialog.Builder(this)
                   .setTitle("Tap Rising")
                   .setMessage("Do you want to exit?")
                   .setPositiveButton("YES",
                      new DialogInterface.OnClickListener() {
                   public void onClick(
                                DialogInterface dialog, int which) {
                      System.exit(0);
                                // 게임 종료
                  }
                   })
                   .setNegativeButton("NO",
                      new DialogInterface.OnClickListener() {
                          public void onClick(
                                   DialogInterface dialog, int whichButton) {
                             // 게임 다시 시작
                        	  mGLView.queueEvent(new Runnable() {
                                  @Override
                                  public void run() {
                                  	ResumeCocos2dx();
                                  }
                              });
                   }
                   })
                   .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                          // 게임 다시 시작
                        	mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                	ResumeCocos2dx();
                                }
                            });
                    }
                })
                .show();
    	Log.d("pause", "pause-11"); 
    }
    
    private AudioManager audio;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("taprising", "onKeyDown : " + event.getKeyCode() + "act=" + event.getAction());
		
		// Returning true below consumes every key event, so the system never handles the back or
		// volume keys. Back is passed to native code only on ACTION_DOWN, and volume keys are
		// applied by hand to the music stream.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			//cocos2d내 일시정지 들어가기  
			 mGLView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	BackKeyPushed();
	                }
	            });
		}else if((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)){
        }else if((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && event.getAction()==KeyEvent.ACTION_DOWN) {
        	// FLAG_SHOW_UI shows the system volume slider, which would otherwise not appear
        	// because the key event is consumed.
        	this.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }else if((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction()==KeyEvent.ACTION_DOWN) {
        	this.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
		return true;
	}
	
	private SoundPool soundPool;
	/**
	 * True only after initEveryplay succeeded. Every recording action checks it and does nothing
	 * while it is false; everyPlayShow opens a web page instead.
	 */
	private boolean isInit = false;
	/**
	 * Makes sure onEveryplayReadyForRecording sends EveryPlayRecordSupport only once;
	 * initEveryPlay sends its own notice separately.
	 */
	private boolean isRecordSupport = false;
	
	public static void JavaInitEveryPlay(){
		Log.d("taprising", "EPLOG: JavaStartRecord.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.initEveryPlay();
			}
		});
	}
	
	/**
	 * Initializes only while isInit is false, so a failed initEveryplay is retried on the next
	 * call. EveryPlaySupport is queued before configuration and init, so native code hears of
	 * support even if init then fails. The recording check runs whether or not Everyplay is
	 * supported.
	 */
	private void initEveryPlay(){
		Log.d("taprising", "EPLOG: initEveryPlay.");
		if(isInit == false){
			// Must be set before isSupported so that check already excludes single-core devices.
			Everyplay.setDisableSingleCoreDevices(1);
			if(Everyplay.isSupported()){
				Log.d("taprising", "EPLOG: supported.");
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						EveryPlaySupport();
					}
				});
				Everyplay.configureEveryplay(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI);
				isInit = Everyplay.initEveryplay(this, this);
				if(isInit){
					Log.d("taprising", "EPLOG: initEveryPlay. OK ");
				}else{
					Log.d("taprising", "EPLOG: initEveryPlay. FAIL");
				}
			}else{
				Log.d("taprising", "EPLOG: not supported.");
			}
			
			if(Everyplay.isRecordingSupported()){
				Log.d("taprising", "EPLOG: Recording supported.");
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						EveryPlayRecordSupport();
					}
				});
			}else{
				Log.d("taprising", "EPLOG: Recording not supported.");
			}
		}
	}
	
	public static void JavaStartRecord(){
		Log.d("taprising", "EPLOG: JavaStartRecord.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.startRecord();
			}
		});
	}
	
	public void startRecord(){
		// Without a successful init, the request is dropped.
		if(isInit){
			Log.d("taprising", "EPLOG: StartRecord.");
			Everyplay.startRecording();
		}
	}
	
	public static void JavaTakeThumbnail(){
		Log.d("taprising", "EPLOG: JavaTakeThumbnail.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.takeThumbnail();
			}
		});
	}
	
	public void takeThumbnail(){
		if(isInit){
			Log.d("taprising", "EPLOG: TakeThumbnail.");
			Everyplay.takeThumbnail();
		}
	}
	
	public static void JavaPlayLast(){
		Log.d("taprising", "EPLOG: JavaPlayLast.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.playLast();
			}
		});
	}
	
	public void playLast(){
		if(isInit){
			Log.d("taprising", "EPLOG: PlayLast.");
			Everyplay.playLastRecording();
		}
	}
	
	public static void JavaEveryPlayShow(){
		Log.d("taprising", "EPLOG: JavaEveryPlayShow.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.everyPlayShow();
			}
		});
	}
	
	public void everyPlayShow(){
		if(isInit == false){
			// Everyplay not available: open the game's Everyplay page in a browser
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://www.everyplay.com/tap-rising/home"));
			ne.startActivity(i);
		}else{
			Log.d("taprising", "EPLOG: everyPlayShow.");
			Everyplay.showEveryplay();
		}
	}
	
	public static void JavaStopRecording(){
		Log.d("taprising", "EPLOG: JavaStopRecording.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.stopRecording();
			}
		});
	}
	
	public void stopRecording(){
		if(isInit){
			Log.d("taprising", "EPLOG: stopRecording.");
			// The isRecording check keeps stopRecording from being called when nothing is being
			// recorded.
			if(Everyplay.isRecording()){
				Everyplay.stopRecording();
			}
		}
	}
	
	@Override
	public void onEveryplayShown() {
		Log.d("taprising", "EPLOG: onEveryplayShown.");
	}

	@Override
	public void onEveryplayHidden() {
		Log.d("taprising", "EPLOG: onEveryplayHidden.");
	}

	@Override
	public void onEveryplayReadyForRecording(final int state) {
		
		// Only a state of 1 triggers the notice, and only the first time on this path.
		if(state == 1 && isRecordSupport == false){
			isRecordSupport = true;
			mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	EveryPlayRecordSupport();
                }
            });
		}
		
		Log.d("taprising", "EPLOG: onEveryplayReadyForRecording." + state);
	}

	@Override
	public void onEveryplayRecordingStarted() {
		Log.d("taprising", "EPLOG: onEveryplayRecordingStarted.");
	}

	@Override
	public void onEveryplayRecordingStopped() {
		Log.d("taprising", "EPLOG: onEveryplayRecordingStopped.");
	}

	@Override
	public void onEveryplayFaceCamSessionStarted() {
		Log.d("taprising", "EPLOG: onEveryplayFaceCamSessionStarted.");
	}

	@Override
	public void onEveryplayFaceCamRecordingPermission(int granted) {
		Log.d("taprising", "EPLOG: onEveryplayFaceCamRecordingPermission." + granted);
	}

	@Override
	public void onEveryplayFaceCamSessionStopped() {
		Log.d("taprising", "EPLOG: onEveryplayFaceCamSessionStopped.");
	}

	@Override
	public void onEveryplayUploadDidStart(int uploadId) {
		Log.d("taprising", "EPLOG: onEveryplayUploadDidStart." + uploadId);
	}

	@Override
	public void onEveryplayUploadDidProgress(int uploadId, double progress) {
		Log.d("taprising", "EPLOG: onEveryplayUploadDidProgress.");
	}

	@Override
	public void onEveryplayUploadDidComplete(int uploadId) {
		Log.d("taprising", "EPLOG: onEveryplayUploadDidComplete." + uploadId);
	}

	@Override
	public void onEveryplayThumbnailReadyAtTextureId(int textureId,
			int thumbnailWidth) {
		Log.d("taprising", "EPLOG: onEveryplayThumbnailReadyAtTextureId." + textureId);
	}

	@Override
	public void onEveryplayAccountDidChange() {
		Log.d("taprising", "EPLOG: onEveryplayAccountDidChange.");
	}
	
	/**
	 * Singleton shared with onCreate, onPause, onResume, canADShow and ADShow.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * onVideoView marks a completed view in __isADWatched, and onAdEnd then reports ADWatchFinish
	 * or ADWatchFailed from that flag, which ADShow reset before the ad began.
	 */
	private final EventListener vungleListener = new EventListener(){
		@Override
		public void onAdEnd(boolean wasCallToActionClicked){
			if(__isADWatched){
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						ADWatchFinish();
					}
				});
			}else{
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						ADWatchFailed();
					}
				});
			}
			
		}
		
		@Override
		public void onAdStart() {
			
		}

		@Override
		public void onAdUnavailable(final String reason) {

		}

		@Override
		public void onAdPlayableChanged(final boolean isAdPlayable) {
				
		}

		@Override
		public void onVideoView(final boolean isCompletedView,
				final int watchedMillis, final int videoDurationMillis) {
			if(isCompletedView){
				__isADWatched = true;
			}
		}
	};
	
	public static void JavaCanADShow(){
    	Log.d("taprising", "AAAAA : CAN0-1 AND.");
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.canADShow();
            }
        });
    } 

	/**
	 * Picks the first available network in the order Unity Ads (only while __isUnityADSSupport),
	 * Vungle, AdColony. It queues ADEnable and records the choice in __adType. With none
	 * available, __adType stays -1 and native code is told nothing. Example: after a skipped Unity
	 * video with a Vungle ad playable, __adType becomes 1.
	 */
	public void canADShow(){
		Log.d("taprising", "AAAAA : CAN0-2 AND.");
    	__adType = -1;
        if(UnityAds.canShow() && UnityAds.canShowAds() && __isUnityADSSupport)
        {
        	 mGLView.queueEvent(new Runnable() {
                 @Override
                 public void run() {
                	 ADEnable();
                 }
             });
        	 __adType = 0;
        }else if (vunglePub.isAdPlayable())
        {
        	mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                	ADEnable();
                }
            });
        	 __adType = 1;
        }else if(_isADColony == true)
        {
        	mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ADEnable();
                }
            });
        	__adType = 2;
        	
        }
    }
	
	public static void JavaADShow(){
    	Log.d("taprising", "EPLOG: JavaADShow.");
    	TapRising.ne.handler.post(new Runnable() {
            @Override
            public void run() {
            	ne.ADShow();
            }
        });
    }
    
	/**
	 * Recomputes the choice first, which queues another ADEnable when a network is available. With
	 * __adType -1 nothing plays and no finish or failure callback reaches native code.
	 */
	public void ADShow(){
		canADShow();
		__isADWatched = false;
		Log.d("taprising", "EPLOG: ADShow.");
		
		if(__adType == 0)
		{
			UnityAds.setZone("rewardedVideoZone");
			UnityAds.show();
		}else if(__adType == 1){
			vunglePub.playAd();
		}else if(__adType == 2){
			
			// withListener(this) routes the result to onAdColonyAdAttemptFinished below.
			AdColonyVideoAd ad =
				    new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID").withListener(this);
				ad.show();
		}
    }
	
	@Override
	public void onHide() {
		Log.d("taprising", "EPLOG: onHide.");
	}

	@Override
	public void onShow() {
		Log.d("taprising", "EPLOG: onShow.");
	}

	@Override
	public void onVideoStarted() {
		Log.d("taprising", "EPLOG: onVideoStarted.");
	}
	
	/**
	 * Unity Ads result: an unskipped video reports ADWatchFinish. A skip disables Unity Ads for
	 * the session and recomputes availability, so an ADEnable for a fallback network is queued
	 * ahead of ADWatchFailed.
	 */
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		Log.d("taprising", "EPLOG: onVideoCompleted." + rewardItemKey + skipped);
		
		if(!skipped){
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ADWatchFinish();
				}
			});
		}else{
			__isUnityADSSupport = false;
			ne.canADShow();
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ADWatchFailed();
				}
			});
		}
	}

	@Override
	public void onFetchCompleted() {
		Log.d("taprising", "EPLOG: onFetchCompleted.");
	}

	@Override
	public void onFetchFailed() {
		Log.d("taprising", "EPLOG: onFetchFailed.");
	}
	
	@Override
	public void onAdColonyNativeAdMuted(AdColonyNativeAdView ad, boolean muted) {
		Log.d("taprising", "AdClog: onAdColonyNativeAdMuted." + muted);
	}

	@Override
	public void onAdColonyNativeAdFinished(boolean expanded,
			AdColonyNativeAdView ad) {
		Log.d("taprising", "AdClog: onAdColonyNativeAdFinished." + expanded);
	}

	@Override
	public void onAdColonyNativeAdStarted(boolean expanded,
			AdColonyNativeAdView ad) {
		Log.d("taprising", "AdClog: onAdColonyNativeAdStarted." + expanded);
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		// Stores only the latest value; the zone id is not checked.
		_isADColony = available;
		Log.d("taprising", "AdClog: onAdColonyAdAvailabilityChange." + available);
	}
	
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		Log.d("taprising", "AdClog: onAdColonyAdAttemptFinished." + ad);
		// shown() decides whether the attempt counts as a watched ad or a failure.
		if(ad.shown())
		{
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ADWatchFinish();
				}
			});
		}else{
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ADWatchFailed();
				}
			});
		}
		
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		Log.d("taprising", "AdClog: onAdColonyAdStarted." + ad);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("taprising", "onCreateDialog.");
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING: {
			// Built only for DIALOG_LOADING: a translucent, untitled dialog showing
			// R.layout.loading that the user can cancel; any other id yields null.
			dialog = new Dialog(this, android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.loading);
			dialog.setCancelable(true);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Must run before JavaShareGame, because shareGame's dismissDialog throws
	 * IllegalArgumentException for an id never shown with showDialog.
	 */
	public static void JavaShareReady(){
		// 공유 준비
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.showDialog(DIALOG_LOADING);
			}
		});
	}
	
	public static void JavaShareGame(final int type, final int lang){
		//공유하기 실행
		Log.d("taprising", "Share Action.");
		TapRising.ne.handler.post(new Runnable() {
			@Override
			public void run() {
				ne.shareGame(type, lang);
			}
		});
	}
	
	/**
	 * lang picks the row of desc (0 Korean, 1 English) and type the column (0 to 2), and
	 * out-of-range values throw ArrayIndexOutOfBoundsException. For lang 1 and type 1, the text is
	 * the "My record is off the chart!!" line, then "\niOS:" and a link, "\nAndroid:" and a link,
	 * a space and the tag.
	 */
	public void shareGame(int type, int lang){
		
		String[][] desc = {{"모두함께 , 기-승-전-탭라이징 강추!","내 기록을 보시라!! 탭 라이징 강추! :)","짜잔~!! 새로운 영웅을 얻었다, 탭라이징!! :)"},
				{"The most satisfying and recommended game : Tap Rising!","My record is off the chart!! Now this is Tap Rising! :)","TA-DA~!! I got new character, in Tap Rising!! :)"}};
		String[] app1 = {"\n아이폰:","\niOS:"};
		String[] app2  =  {"\n안드로이드폰:","\nAndroid:"};
		
		
		String tag = "#Tap_Rising";
		String iosApp = "https://goo.gl/c5zbbM";
		String androidApp = "https://goo.gl/YA3dGO";
		
		String wording = desc[lang][type];
		wording += app1[lang];
		wording += iosApp;
		wording += app2[lang];
		wording += androidApp;
		wording += " ";
		wording += tag;
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The title holds only the description, while the text adds the store links and tag.
		sharingIntent.putExtra(Intent.EXTRA_TITLE, desc[lang][type]);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, wording);
		
		String path = getFilesDir().getPath();
		path += "/TapRisingSave.png";
		System.out.println("Paht to check --" + path);
		// decodeFile returns null when the PNG in the app's files directory is missing or
		// unreadable.
		Bitmap myBitmap = BitmapFactory.decodeFile(path);
		
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/trimage/");
		dir.mkdirs();
		File file = new File(dir, "TapRisingSave.png");
		try (OutputStream output = new FileOutputStream(file)) {
		    // PNG is lossless and ignores the quality argument. A null bitmap throws here, and the
		    // catch leaves the intent as plain text with no attachment.
		    myBitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
		    output.flush();
		    
		    // The image type and stream are set only after the write succeeded, so a failed copy
		    // still shares the text.
		    Uri pngUri = Uri.fromFile(file);
		    sharingIntent.setType("image/png");
		    sharingIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
		    
		} catch (Exception e) { 
		    e.printStackTrace();
		}
		
		// The loading dialog is closed before the chooser opens, whether or not the image was
		// attached.
		dismissDialog(DIALOG_LOADING);
		
		startActivity(Intent.createChooser(sharingIntent,"Share via"));
	}
	
	/**
	 * Measures the view to exactly the screen size, lays it out at the origin and draws it into a
	 * new RGB_565 bitmap of that size.
	 */
	public static Bitmap loadBitmapFromView(Context context, View v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dm.heightPixels,
                View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(),v.getMeasuredHeight(),Bitmap.Config.RGB_565);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);
        
        return returnedBitmap;
    }

    /**
     * Writes the captured view as a JPEG at quality 90 to the external-storage root and returns
     * the path, or null if opening or writing failed. An IOException from close in the finally
     * block propagates to the caller.
     */
    public String takeScreen() throws IOException {
    	
        Bitmap bitmap = loadBitmapFromView(this, mGLView);
        String mPath = Environment.getExternalStorageDirectory() + File.separator + "screen_shot_NE.jpeg";
        File imageFile = new File(mPath);
        boolean isSuccess;
        OutputStream fout = null;
        try {
            fout = new FileOutputStream (imageFile);
            bitmap.compress (Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            isSuccess = true;
        } catch (FileNotFoundException e){
            e.printStackTrace();
            isSuccess = false;
        } catch (IOException e){
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (fout != null) fout.close();
        }
        if (!isSuccess){
        	Log.d("taprising", "SCLOG: FAIL." + mPath);
            mPath = null;
        }else{
        	Log.d("taprising", "SCLOG: SUCCESS." + mPath);
        }
        
        return mPath;
    }

    
    
    /*
     * cocos2d-x 함수
     * */
    private native void PurchasedFunc(int purchasedIndex);
    /**
     * These methods are implemented in the cocos2dcpp library; each call to them in this class is
     * queued on mGLView so the engine receives it on its GL thread.
     */
    private native void BackKeyPushed();
    private native void SetPriceFunc(int index, String price);
    private native void ResumeCocos2dx();
    private native void PauseCocos2dx();
    private native void TakeSnapShot(String snapShotPath);
    private native void ADEnable();
    private native void ADWatchFinish();
    private native void ADWatchFailed();
    private native void EveryPlaySupport();
    private native void EveryPlayRecordSupport();
    
    static{
    	// Loaded in the static initializer, so the native methods are bound before any instance
    	// can call them; a missing library fails with UnsatisfiedLinkError when the class loads.
    	System.loadLibrary("cocos2dcpp");
    }

}
