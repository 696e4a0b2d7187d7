/*
 * Runs the game's main screen. onCreate resets PISDLIB's exit flag and purchase list and passes it
 * the device id, registers the billing observer and the battery receiver, waits for storage, and
 * then shows either the PISDVIEW game view, an error dialog, or the splash screens again. Touches,
 * the back key and pause/resume are forwarded to PISDLIB. Purchases go through two mappings:
 * getNDKProductString turns PISDLIB's pending product id into a store sku for BillingController,
 * and billing callbacks turn skus back into ids with getNDKProductId before calling
 * PISDAddPurchasedItem. Two flags make sure each register call is matched by at most one
 * unregister across onCreate, onPause, onResume and onDestroy.
 */
package com.evsavo.fmhi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evsavo.fmhi.billing.BillingController;
import com.evsavo.fmhi.billing.BillingRequest;
import com.evsavo.fmhi.billing.helper.AbstractBillingObserver;
import com.evsavo.fmhi.billing.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class main extends Activity 
{
	private static final String APP_TAG = "EvsaVo";
	private static final String INSTALL_DIR = "/fmh_data";
    /**
     * Product ids shared with PISDLIB; getNDKProductId and getNDKProductString translate between
     * them and the store skus.
     */
    private static int PRODUCT_SWORD_ID = 20;
    private static int PRODUCT_SCENARIO_ONE = 105;
    private static int PRODUCT_SCENARIO_TWO = 106;
    private static int PRODUCT_SCENARIO_BUNDLE = 1;
    /**
     * Returned for a null or unrecognised sku; updateOwnedItems compares against the literal -1,
     * which has the same value.
     */
    private static int INVALID_PRODUCT_ID = -1;
    private PISDVIEW pisd_view;
    private SoundPool spool;
    private int soundID;
    /**
     * When true, onCreate logs device, screen and memory details and checks the screen density and
     * size.
     */
    boolean display_debug = false;
    /**
     * Tracks whether myBatteryReceiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered; onPause and onDestroy both
     * try to unregister it.
     */
    boolean battery_monitor_registered = false;
    boolean billing_observer_registered = false;
    private AbstractBillingObserver mBillingObserver;
    
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this fires as soon as it is registered and
     * again on each change. The raw "level" extra is passed on without scaling, and 0 is used if
     * it is missing.
     */
    private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int battery_level = intent.getIntExtra("level", 0);
            
            PISDLIB.PISDSetBatteryLevel(battery_level);
        }

    };
    
    public void playClick()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Scales the click to the current music volume, for example volume 5 of a maximum 15 gives
        // 5/15 ≈ 0.33 for both channels.
        float volume = (float) audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) / audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // Plays once (loop 0) at normal rate with priority 1. spool and soundID are only set in
        // onCreate when the game view is opened.
        spool.play(soundID, volume, volume, 1, 0, 1.0f);
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) 
    { 
    	if(display_debug)
    	{
    		Log.i(APP_TAG, "main::OnCreate() - Entered");
    	}
    	
        super.onCreate(savedInstanceState); 
        
        // Cleared first so that an exit request left over from an earlier run does not close the
        // new session.
        PISDLIB.PISDClearExitRequested();
        
        // Get The secure ID
        Log.i(APP_TAG, "main::OnCreate() - About to create SecureID");
        // ANDROID_ID is a 64-bit number written in hex; the id is 0 when ANDROID_ID is missing.
        String android_id = android.provider.Settings.Secure.getString(getContentResolver(),
          android.provider.Settings.Secure.ANDROID_ID);
        // BigInteger.longValue keeps only the low 64 bits, so a 16-digit hex id above
        // Long.MAX_VALUE becomes negative, for example "ffffffffffffffff" gives -1.
        long secure_id = (android_id == null) ? 0 : new java.math.BigInteger(android_id, 16).longValue();
        PISDLIB.PISDSetSecureId(secure_id);
        
        Log.i(APP_TAG, "main::OnCreate() - SecureId:"+secure_id);
        
        // Make sure there are no leftover purchases
        PISDLIB.PISDClearPurchaseList();
        
        // Register the billing observer once, here in onCreate, so purchases
        // delivered while transactions are restored at startup are handled
        if(!(billing_observer_registered))
        {
        	if(display_debug)
        	{
				Log.i(APP_TAG, "main::OnCreate() - creating bill observer");
        	}
        	
            // Each callback only forwards to the activity's own method of the same name, so the
            // billing logic stays in this class.
            mBillingObserver = new AbstractBillingObserver(this)
            {
                
                @Override
                public void onBillingChecked(boolean supported)
                {
                	main.this.onBillingChecked(supported);                    
                }
                
                @Override
                public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state)
                {
                    Log.i(APP_TAG, "AbstractBillingObserver::onPurchaseStateChanged() called with itemId: " + itemId);
                    main.this.onPurchaseStateChanged(itemId, state);
                }
                
                @Override
                public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response)
                {
                    Log.i(APP_TAG, "AbstractBillingObserver::onRequestPurchaseResponse() called with itemId: " + itemId);
                    main.this.onRequestPurchaseResponse(itemId, response);
                }
            };
            
            // The flag is set before registering, and the observer is registered before the
            // support check, so its callbacks can reach this activity. The purchases already
            // stored locally are then pushed to PISDLIB straight away.
            billing_observer_registered = true;
            BillingController.registerObserver(mBillingObserver);
            BillingController.checkBillingSupported(this);
            
            updateOwnedItems();
            
        }
        else
        {
        	if(display_debug)
        	{
				Log.i(APP_TAG, "main::OnCreate() - bill observer already registered");
        	}
        }
        
        // On android 3.x or greater hide the ActionBar
        if (Build.VERSION.SDK_INT >= 11) {
        	// getActionBar exists only from API 11, which is why this is behind the SDK_INT check;
        	// it can still return null, for example with a theme that has no action bar.
        	ActionBar actionBar = getActionBar();
        	 if(actionBar != null)
        	 {
        		  actionBar.hide();
        	 }
        		
        }
        
        // Register for battery monitoring
	    if(!(battery_monitor_registered))
        {
	    	battery_monitor_registered = true;
        	// Register for when the battery level changes
        	registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
            
        // The display metrics are read only for the debug log below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(display_debug)
        {
        	Log.i(APP_TAG, "main::onCreate() - Real Width: " + dm.widthPixels + ", Real Height: " + dm.heightPixels );
            
    		String debug_string = "Debug-infos:";
    		debug_string += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
    		debug_string += "\n OS API Level: " + android.os.Build.VERSION.SDK;
    		debug_string += "\n Device: " + android.os.Build.DEVICE;
    		debug_string += "\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
    		
    		Log.i(APP_TAG, debug_string);
    		
    		this.checkDensity();
    		this.checkSize();
        }
        
        installState install_state = installState.getInstance();
        // checkInstallSituation runs only while the singleton is not yet set up, so it runs once
        // per process and not again when the activity is recreated.
        if(!(install_state.isSetup()))
        {    
        	if(display_debug)
        	{
				Log.i(APP_TAG, "main::OnCreate() - about to check install state");
        	}
        	
        	install_state.checkInstallSituation(this.getApplicationContext());
        }
        
        // Only open the game view if the native side initialised without errors
        if( ((PISDLIB.PISDGetDisplayWidth() != -1) && (PISDLIB.PISDHasStartupErrorOccurred() == 0)) )
        {
            // Now check if the no_media marker file exists
        	if(!(install_state.check_for_no_media_marker_file()))
        	{
        		 boolean disk_online = false;
        		 int tries = 0;
        		 // Polls for the marker file up to 100 times with 500 ms between tries, so startup
        		 // can wait up to 50 seconds. onCreate runs on the main thread, so nothing else is
        		 // drawn during the wait.
        		 for(tries = 0; tries < 100; ++tries)
        		 {
        			 if(!(install_state.check_for_no_media_marker_file()))
        			 {
        				 if(display_debug)
        				 {
        					 Log.i(APP_TAG, "main::OnCreate() - Waiting for SD Card access");
        				 }
        				 SystemClock.sleep(500);
        			 }
        			 else
        			 {
        				 disk_online = true;
        				 if(display_debug)
        				 {
        					 Log.i(APP_TAG, "main::OnCreate() - SD Card access obtained");
        				 }
        				 break;
        			 }
        		 }
        		 
        		 // If after 100 tries the disk is still not online we need to display a fatal error
        		 if(!(disk_online))
        		 {
        			 if(display_debug)
					{
        				 Log.i(APP_TAG, "main::OnCreate() - Unable to access SD Card after 100 tries - aborting");
					}
        			 
        			// Display the warning instead
        			setContentView(R.layout.splashlegal);
        			displayStartupDiskIOWarning();
        			return;
        		 }
        	}
            
            PISDLIB.PISDForceBlit();
            
            // The activity is passed twice, once as the Context and once as this class, so the
            // view can call back into it.
            pisd_view = new PISDVIEW(this, this);
            PISDLIB.PISDForceBlit();
            
            // Set the hardware buttons to control the music
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            // Up to 10 sounds can play at once. load runs asynchronously, so a click played before
            // loading finishes is silent.
            spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundID = spool.load(this, R.raw.click, 1);
            
            if(display_debug)
            {
            	this.output_memory_debug();
            	Log.i(APP_TAG, "main::OnCreate() - Files installed already - opening.PISD view");
            }
            
            // Now we can safely switch to the viewport
            setContentView(pisd_view);
        }
        else
        {
        	if(display_debug)
        	{
        		Log.i(APP_TAG, "main::OnCreate() - Big Problems, unable to initialise main game data");
        	}
        	
        	// If an install was completed the game data is unusable, so show an error;
        	// otherwise go back round the splash screens
        	boolean install_completed = install_state.was_install_completed();
        	// After an install has completed, going back through the splash screens would not
        	// help, so the process ends through the post-install dialog instead.
        	if(install_completed)
        	{
        		setContentView(R.layout.splashlegal);
        		
	        	// Display the warning instead
	        	displayStartupPostInstallWarning();
        	}
        	else
        	{
        		// Go to initial splash screen again
        		Intent next_intent = new Intent(main.this, splashSi.class);
    			// Finishing this activity removes it from the back stack, so the splash chain
    			// starts it again fresh through splashLegal.
    			startActivity(next_intent);
    			this.finish();
        	}
        }
    } 
      
       
    /**
     * Both flags are checked because onPause may already have unregistered the battery receiver.
     * The billing observer is only unregistered here, which matches its single registration in
     * onCreate.
     */
    @Override
    protected void onDestroy()
    {
        // Unregister for battery monitoring
        if(battery_monitor_registered)
        {
        	battery_monitor_registered = false;
        	unregisterReceiver(myBatteryReceiver);
        }
        
        // Now unregister the billing observer
        if(billing_observer_registered)
        {
        	billing_observer_registered = false;
        	BillingController.unregisterObserver(mBillingObserver);
        }
        
        super.onDestroy();
    }
    
    /**
     * Defers entirely to the superclass; the game view is not rebuilt here.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
    	super.onConfigurationChanged(newConfig); 
    } 
    
	void displayPurchaseUI()
	{
		String purchase_sku = null;
		
		// Unknown pending ids give a null sku, and no purchase is requested for them.
		purchase_sku = this.getNDKProductString();
		
		if(purchase_sku == null)
		{
			// getNDKProductId(null) returns INVALID_PRODUCT_ID, so this log line always shows -1,
			// not the pending id.
			Log.i(APP_TAG, "displayPurchaseUI() - Unknown purchase sku id - "+(this.getNDKProductId(purchase_sku)));
		}
		else
		{
			BillingController.requestPurchase(this, purchase_sku, true);
			Log.i(APP_TAG, "displayPurchaseUI() - Purchase request for: "+purchase_sku+"("+(PISDLIB.PISDGetPurchasePendingId())+")");
		}
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    { 
       // MotionEvent reports input details from the touch screen 
       // and other input controls.
    	
       switch (event.getAction()) 
       { 
	       case MotionEvent.ACTION_DOWN: 
	    	  // Raw coordinates are screen-relative, not relative to the view, and are cut down to
	    	  // whole pixels.
	    	  PISDLIB.PISDTouchDown( (int) event.getRawX(), (int) event.getRawY() );
	          break;
	          
	       case MotionEvent.ACTION_MOVE:
	          PISDLIB.PISDTouchMove( (int) event.getRawX(), (int) event.getRawY() );
	    	  break;
	    	  
	       // The click is played only when the finger is lifted, and only if PISDLIB reports sound
	       // enabled (non-zero), so a drag gives one click and not many.
	       case MotionEvent.ACTION_UP:
	          PISDLIB.PISDTouchUp( (int) event.getRawX(), (int) event.getRawY() );
	          
	          if(PISDLIB.PISDIsSoundEnabled() != 0)
	          {
	        	  this.playClick();
	          }
	          break; 
       }
       
       // Returns true for every action, so the activity reports all touch events as handled.
       return true; 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
      
        switch (keyCode)
        {
          // The menu key is consumed on both down and up, so the framework's options menu never
          // opens; every other key goes to the superclass.
          case KeyEvent.KEYCODE_MENU:
          {
            handled = true;
            break;
          }
          default:
          {
            handled = super.onKeyDown(keyCode, event);
          }
        }
        
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
      
        switch (keyCode)
        {
          case KeyEvent.KEYCODE_MENU:
          {
            handled = true;
            break;
          }
          default:
          {
            handled = super.onKeyUp(keyCode, event);
          }
        }
        
        return handled;
    }
    
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so back never finishes the activity; PISDLIB decides
        // what it does.
        PISDLIB.PISDAndroidBackButtonPressed();
    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // The receiver is released while paused and registered again in onResume. Because the
        // broadcast is sticky, the battery level is current again as soon as the activity resumes.
        if(battery_monitor_registered)
        {
        	battery_monitor_registered = false;
        	unregisterReceiver(myBatteryReceiver);
        }
        
        // PISDPause is called after super.onPause; onResume calls PISDResume after super.onResume,
        // the same order.
        PISDLIB.PISDPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume(); 

        if(!battery_monitor_registered)
        {
        	battery_monitor_registered = true;
        	// Register for when the battery level changes
        	registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        
        PISDLIB.PISDResume();

    }
    
    public void output_memory_debug()
    {
		Log.i(APP_TAG, "Native Heap Allocated Size = " + android.os.Debug.getNativeHeapAllocatedSize());
		Log.i(APP_TAG, "Native Heap Free Size = " + android.os.Debug.getNativeHeapFreeSize());
		Log.i(APP_TAG, "Native Heap SIZE = " + android.os.Debug.getNativeHeapSize());
    }
    
    public void displayStartupWarning()
    {
        // Unlike the post-install and disk warnings, this dialog does not call
        // setCancelable(false), so the back key can dismiss it without exiting.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        
        // Get the appropriate translation of the message for the current language
        Language language = Language.get_instance();
    	
    	// Translated strings for the title, the message and the ok button
        String title_string = language.get_translation(11);
        alertDialog.setTitle(title_string);
        String message_string = language.get_translation(12);
        alertDialog.setMessage(message_string);
        
        String ok_button_string = language.get_translation(16);
        alertDialog.setButton(ok_button_string,
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // finish alone would leave the process running; System.exit(0) ends it once
                    // the user confirms.
                    finish();
                    System.exit(0);
                }
            });
        alertDialog.show();
    }
    
    public void displayStartupPostInstallWarning()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        
        // Get the appropriate translation of the message for the current language
        Language language = Language.get_instance();
    	
    	// Translated strings for the title, the message and the ok button
        String title_string = language.get_translation(22);
        alertDialog.setTitle(title_string);
        // Not cancellable: this screen has no game to take touches, so OK must end the process
        alertDialog.setCancelable(false);
        String message_string = language.get_translation(23);
        alertDialog.setMessage(message_string);
        
        String ok_button_string = language.get_translation(16);
        alertDialog.setButton(ok_button_string,
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    System.exit(0);
                }
            });
        alertDialog.show();
    }
    
    public void displayStartupDiskIOWarning()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        
        // Get the appropriate translation of the message for the current language
        Language language = Language.get_instance();
    	
    	// Translated strings for the title, the message and the ok button
        String title_string = language.get_translation(24);
        alertDialog.setTitle(title_string);
        // Not cancellable: this screen has no game to take touches, so OK must end the process
        alertDialog.setCancelable(false);
        String message_string = language.get_translation(25);
        alertDialog.setMessage(message_string);
        
        String ok_button_string = language.get_translation(16);
        alertDialog.setButton(ok_button_string,
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    System.exit(0);
                }
            });
        alertDialog.show();
    }
     
    public void checkDensity()
    {
    	// Log the density of this device
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// densityDpi is the bucket in dots per inch, and density is that value divided by 160, for
    	// example 240 dpi gives 1.5.
    	String screen_density = Integer.toString(metrics.densityDpi);
    	Log.i(APP_TAG, "main::checkDensity() - Screen Density: " + screen_density);
    	String logical_density = Float.toString(metrics.density);
    	Log.i(APP_TAG, "main::checkDensity() - Logical Density: " + logical_density);
    }
    
    public void checkSize()
    {
    	// Check what size of screen this device has
    	// Masking keeps only the screen-size bits of screenLayout.
    	switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
         case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        	 Log.i(APP_TAG, "main::checkSize() - unhandled layout (probably XLARGE)");
             break;
         case Configuration.SCREENLAYOUT_SIZE_LARGE:
        	 Log.i(APP_TAG, "main::checkSize() - LARGE layout");
             break;
         case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        	 Log.i(APP_TAG, "main::checkSize() - NORMAL layout");
             break;
         case Configuration.SCREENLAYOUT_SIZE_SMALL:
        	 Log.i(APP_TAG, "main::checkSize() - SMALL layout");
             break;
         case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
        	 Log.i(APP_TAG, "main::checkSize() - UNKNOWN layout");
             break;
         default:
        	 Log.i(APP_TAG, "main::checkSize() - unhandled layout (probably XLARGE)");
         }
    }
    
    public void onBillingChecked(boolean supported)
    {
        // When billing is supported, PISDLIB is told first, and then a restore of earlier
        // purchases is requested.
        if(supported)
        {
            Log.i(APP_TAG, "onBillingChecked() - InApp Purchasing IS available");
            PISDLIB.PISDSetPurchasingAvailable(1L);
            restoreTransactions();
        }
        else
        {
            // When billing is not supported, the user sees a translated toast and PISDLIB is told
            // purchasing is off (0).
            String no_in_app_purchase_string = Language.get_instance().get_translation(30);
            Toast.makeText(this, no_in_app_purchase_string, Toast.LENGTH_LONG).show();
            Log.i(APP_TAG, "onBillingChecked() - InApp Purchasing NOT available");
            PISDLIB.PISDSetPurchasingAvailable(0L);
        }
    }
    
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state)
    {
        Log.i(APP_TAG, "onPurchaseStateChanged() itemId: " + itemId);
        // Only the PURCHASED state is acted on; other purchase states are only logged above.
        if(state == Transaction.PurchaseState.PURCHASED)
        {
            // Unlike updateOwnedItems, there is no check for -1 here, so an unknown sku reaches
            // PISDAddPurchasedItem as -1.
            int purchased_item_id = getNDKProductId(itemId);
            Log.i(APP_TAG, "onPurchaseStateChanged() -.PISDAddPurchasedItem() called with: " + itemId + " (" + purchased_item_id + ")");
            PISDLIB.PISDAddPurchasedItem(purchased_item_id);
            
            String item_purchased_string = Language.get_instance().get_translation(32);
            String display_string = item_purchased_string + " " + itemId;
            Toast.makeText(this, display_string, Toast.LENGTH_LONG).show();
            Log.i(APP_TAG, "onPurchaseStateChanged() - Completed: " + itemId + " (" + purchased_item_id + ")");
        }
    }
    
    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response)
    {
        // RESULT_OK only means the store accepted the request; the item is recorded when
        // onPurchaseStateChanged reports PURCHASED.
        if(response == BillingRequest.ResponseCode.RESULT_OK)
        {
            if(itemId == null)
            {
                Log.i(APP_TAG, "onRequestPurchaseResponse() - Completed but itemId is NULL?");
            }
            else
            {
                Log.i(APP_TAG, "onRequestPurchaseResponse() - Item sent to internal store: " + itemId);
            }
        }
        else
        {
            Log.i(APP_TAG, "onRequestPurchaseResponse() - Failed: " + itemId);
            // After a failed request, the owned items are sent to PISDLIB again from the local
            // store so it matches the store. The list is not cleared first, so ids already sent
            // are sent again.
            updateOwnedItems();
        }
        
        // The pending purchase is cleared whatever the response, so PISDLIB can start a new
        // purchase request.
        PISDLIB.PISDClearItemPurchasePending();
    }
    
    private void restoreTransactions()
    {
        // Asks the observer, so the restore runs only until it reports transactions as restored.
        // requestTransactionRefresh below skips this check.
        if(!mBillingObserver.isTransactionsRestored())
        {
            Log.i(APP_TAG, "restoreTransactions() - Transactions restored");
            BillingController.restoreTransactions(this);
            String restoring_transaction_string = Language.get_instance().get_translation(29);
            Toast.makeText(this, restoring_transaction_string, Toast.LENGTH_LONG).show();
        }
    }
    
    public void requestTransactionRefresh()
    {
        Log.i(APP_TAG, "requestTransactionRefresh() - calling restoreTransactions");
        // Always restores and shows the toast, for callers that want a refresh even after the
        // first restore.
        BillingController.restoreTransactions(this);
        String restoring_transaction_string = Language.get_instance().get_translation(29);
        Toast.makeText(this, restoring_transaction_string, Toast.LENGTH_LONG).show();
    }
    
    // Pass every purchased item already known to the billing store on to the native side
    private void updateOwnedItems()
    {
        // Only PURCHASED transactions with a non-null productId that maps to a known id are passed
        // on. Null ids and unknown skus are logged and skipped, so PISDLIB never receives -1 from
        // this method.
        Log.i(APP_TAG, "updateOwnedItems() - Entered");
        List<Transaction> transactions = BillingController.getTransactions(this);
        List<String> owned_items = new ArrayList<String>();
        for(Transaction t : transactions)
        {
            if(t.purchaseState == Transaction.PurchaseState.PURCHASED)
            {
                if(t.productId == null)
                {
                    Log.i(APP_TAG, "updateOwnedItems() - Invalid item purchased? - productId is NULL");
                    continue;
                }
                
                int product_id = getNDKProductId(t.productId);
                if(product_id != -1)
                {
                    Log.i(APP_TAG, "updateOwnedItems() - Product purchased: " + t.productId + " (" + product_id + ")");
                    PISDLIB.PISDAddPurchasedItem(product_id);
                    continue;
                }
                
                Log.i(APP_TAG, "updateOwnedItems() - Unknown item purchase NOT registered with system: " + t.productId + " (" + product_id + ")");
            }
        }
    }
    
    // Map a store sku to the product id used by the native code
    int getNDKProductId(String string)
    {
        // The compareTo checks are exact and case-sensitive, for example "scenario_pack" gives
        // PRODUCT_SCENARIO_BUNDLE (1), while "Scenario_Pack" gives -1.
        int product_id;
        if(string == null)
        {
            product_id = INVALID_PRODUCT_ID;
        }
        else if(string.compareTo("scenario_two") == 0)
        {
            Log.i(APP_TAG, "getNDKProductId() - PRODUCT_SCENARIO_TWO ");
            product_id = PRODUCT_SCENARIO_TWO;
        }
        else if(string.compareTo("scenario_one") == 0)
        {
            Log.i(APP_TAG, "getNDKProductId() - PRODUCT_SCENARIO_ONE ");
            product_id = PRODUCT_SCENARIO_ONE;
        }
        else if(string.compareTo("scenario_pack") == 0)
        {
            Log.i(APP_TAG, "getNDKProductId() - PRODUCT_SCENARIO_PACK ");
            product_id = PRODUCT_SCENARIO_BUNDLE;
        }
        else
        {
            product_id = INVALID_PRODUCT_ID;
        }
        
        return product_id;
    }
    
    // Map the native side's pending purchase to a store sku
    String getNDKProductString()
    {
        // The inverse of getNDKProductId for the three scenario ids, so 105 gives "scenario_one",
        // which maps back to 105. Any other pending id, PRODUCT_SWORD_ID (20) included, gives
        // null.
        int product_id = PISDLIB.PISDGetPurchasePendingId();
        String sku;
        if(product_id == PRODUCT_SCENARIO_ONE)
        {
            Log.i(APP_TAG, "getNDKProductString() - PRODUCT_SCENARIO_ONE ");
            sku = "scenario_one";
        }
        else if(product_id == PRODUCT_SCENARIO_TWO)
        {
            Log.i(APP_TAG, "getNDKProductString() - PRODUCT_SCENARIO_TWO ");
            sku = "scenario_two";
        }
        else if(product_id == PRODUCT_SCENARIO_BUNDLE)
        {
            Log.i(APP_TAG, "getNDKProductString() - PRODUCT_SCENARIO_BUNDLE ");
            sku = "scenario_pack";
        }
        else
        {
            sku = null;
        }
        
        return sku;
    }
    
}
