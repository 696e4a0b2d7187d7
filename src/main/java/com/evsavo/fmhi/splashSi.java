package com.evsavo.fmhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Startup gate. If the native library is not yet initialised, it either installs data on a worker
 * thread or initialises and moves to splashLegal after a short delay. If the library is already
 * initialised, it jumps straight to main.
 */
public class splashSi extends Activity 
{
	private static final String APP_TAG = "EvsaVo";  
	private final int SPLASH_DISPLAY_LENGTH = 1500;
	private final int INSTALL_EXPECTATION_LENGTH = 30000;
	private static final String INSTALL_DIR = "/fmh_data";
	private installState install_state;
	private boolean display_debug = true;
	private boolean display_install_debug = false;
	
	private boolean unable_to_install = false;
	private boolean install_local = false;
	private Language language;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		if(display_debug) Log.i(APP_TAG, "splashSi::onCreate() - Entered");
		
			 String language_name = Locale.getDefault().getDisplayLanguage();
			 language = Language.get_instance();
			 language.set_language(language_name);
			
			 if(display_debug) Log.i(APP_TAG, "splashSi::onCreate() - set language completed");
		
			 // If the game's static data is already initialised, skip the splash
			 // screen and go straight to the main game.
			 
			 super.onCreate(savedInstanceState);
			 // A width of -1 or any recorded startup error sends the activity down the full
			 // startup path again. A run that failed earlier is therefore retried, not resumed.
			 if(PISDLIB.PISDGetDisplayWidth() == -1 || PISDLIB.PISDHasStartupErrorOccurred() != 0)
			 {
			
			     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			     setContentView(R.layout.splashscreen);
			     
			     
		      // check the install state first so the correct storage location is set before initialising the game
			     
			      if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - About to check install state");
			
			      installState install_state = installState.getInstance();
			      install_state.checkInstallSituation(getApplicationContext());
			      boolean needs_install = install_state.get_needs_install();
			      boolean unable_to_find_disk_space = install_state.get_unable_to_find_disk_space();
				      
			      // The install directory is read only after checkInstallSituation, so the path
			      // passed to the library reflects this check.
			      if(display_debug) Log.i(APP_TAG, "splashSi::Storage Location used = " + installState.get_install_dir_string());
			      
			      PISDLIB.PISDSetupDir(installState.get_install_dir_string());
						
			      if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - After check install state");
			      if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - initial install state: needs_install ("+needs_install+"), unable_to_find_disk_space ("+unable_to_find_disk_space+")");
			      
			      // if the install doesn't need doing, we might still need to unpack or download data
			      if(needs_install == false)
			      {
			    	  if(install_state.get_unpack_download_required())
			    		  needs_install = true;
			      }
			      else
			      {
				      // Repeating the check decides whether to install; the download is already
				      // there, so the install goes on even where too little space is left.
				      if(needs_install)
				      {
				    	  if(install_state.get_unpack_download_required())
				    	  {
						      install_state.checkInstallSituation(getApplicationContext());
						      install_state.clear_unable_to_find_disk_space();
						      needs_install = install_state.get_needs_install();
						      unable_to_find_disk_space = install_state.get_unable_to_find_disk_space();
						     
						      if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - secondary install state: needs_install ("+needs_install+"), unable_to_find_disk_space ("+unable_to_find_disk_space+")");
				    	  }
				      }
			      }
			      
			      // Lack of disk space takes precedence over an install; the warning ends the
			      // process when dismissed.
			      if(unable_to_find_disk_space)
			      {
			    	  displayStartupWarning();
			      }
			      else
			      {
				      if(needs_install)
				      {
				      	  //unpack the data or download it on a background thread
				      	  
					          String title_string = Language.get_instance().get_translation(9);
					          String description_string = Language.get_instance().get_translation(10);
						  
						  // The dialog is indeterminate and is created here on the UI thread,
						  // while the install runs on the thread below.
						  final ProgressDialog dialog = ProgressDialog.show(splashSi.this, title_string, description_string, true);
						  
							new Thread(new Runnable() 
							{
								@Override
								public void run() 
								{
									if(display_debug) Log.i(APP_TAG, "SplashSi::Thread::run() - about to attempt install");
									
									// This call blocks for the whole install. When the install
									// completes, attemptInstall itself initialises the library.
									boolean install_completed = attemptInstall();
										
									// close progress dialog when the install has completed
									if(install_completed)
									{
										if(display_debug) Log.i(APP_TAG, "SplashSi::Thread::run() - install completed");
										// The dialog is dismissed only when the install completes.
										// attemptInstall moves on to splashLegal.
										dialog.dismiss();
									}
									else
									{
										Log.i(APP_TAG, "SplashSi::Thread::run() - Problem with install, aborting");
										
									}
										
								}  
							}
							).start();
				      }
				      else
				      {
				    	  // check to see we have no issues			     
					      if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - Install Present starting game");
				
					      // Pass the android sdk version in to the lib
					      int sdk_version = Build.VERSION.SDK_INT;
					      // The SDK version is handed to the library before PISDInitialise, which
					      // runs next.
					      PISDLIB.PISDSetAndroidVersion(sdk_version);
					      
				    	  if(display_debug) Log.i(APP_TAG, "splashSi::onCreate() - Splash Page active");
				    	  
				    	  // initialise screen width/height etc.
				    	  
				    	  DisplayMetrics dm = new DisplayMetrics();
				          getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					      if(display_debug) Log.i(APP_TAG, "splashSi::onCreate() - Real Width: " + dm.widthPixels + ", Real Height: " + dm.heightPixels);
					      
				    	  // The check below repeats the one at the top of onCreate. After this
				    	  // call it detects a failed initialisation, not an uninitialised library.
				    	  PISDLIB.PISDInitialise(dm.widthPixels, dm.heightPixels);
		
				    	  if((PISDLIB.PISDGetDisplayWidth() == -1 ) || (PISDLIB.PISDHasStartupErrorOccurred() != 0))
				    	  {
				    		  if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - Big Problems, unable to initialise main game data");
				    		  
				    		  // the game can't run, so warn the user
				    		  
				    		  displayStartupWarning();
				    		  
				    	  }
				    	  else
				    	  {
					    	  if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - No problems initialising app?");
					    	  
							    // The Handler is created on the UI thread, so the switch runs
							    // there after SPLASH_DISPLAY_LENGTH, 1500 ms.
							    new Handler().postDelayed(new Runnable()
							    {         
								      @Override
								      public void run() 
								      { 
								    	  
								    	  Intent nextIntent = new Intent(splashSi.this, splashLegal.class);
								          splashSi.this.startActivity(nextIntent);
								          splashSi.this.finish();
										
								          if(display_debug) Log.i(APP_TAG, "splashSi::Moved to next Intent (splashLegal)");
								          
								      }
							    }, SPLASH_DISPLAY_LENGTH);
				    	  }
				      }
			      }
			  }
			  else
			  {
				  if(display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - Program already running, jumping to main class instance");
				  
				  PISDLIB.PISDForceBlit();
				  Intent nextIntent = new Intent(this, main.class);
				  startActivity(nextIntent);
				  finish();
				  PISDLIB.PISDForceBlit();
			  }
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig)
	{
	 super.onConfigurationChanged(newConfig);
	}
	
	// displays an alert if some fatal error occurred (did not install/exit during install/ran out of space etc.)
	
	public void displayStartupWarning()
	{
		  AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		  String title_string = Language.get_instance().get_translation(11);
		  String message_string = Language.get_instance().get_translation(12);
		  
	      alertDialog.setTitle(title_string);

	  // Setting Dialog Message
	  
	      alertDialog.setMessage(message_string);

	  // Setting OK Button
		  
	  String ok_string = Language.get_instance().get_translation(16);
	  
      alertDialog.setButton(ok_string, new DialogInterface.OnClickListener() 
      {
       
       @Override
       public void onClick(DialogInterface dialog, int which) 
       {

    	   splashSi.this.finish();
    	   System.exit(0);
       }
      });

      // Showing Alert Message
      
      alertDialog.show();
	}
	
	
	// displays an alert if the install failed
	
	public void displayInstallFailureWarning()
	{
		  AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		  String title_string = Language.get_instance().get_translation(13);
		  String message_string = Language.get_instance().get_translation(14);
		  
	      alertDialog.setTitle(title_string);

	  // Setting Dialog Message
	  
	      alertDialog.setMessage(message_string);

	  // Setting OK Button
		  
	  String ok_string = Language.get_instance().get_translation(16);
	  
      alertDialog.setButton(ok_string, new DialogInterface.OnClickListener() 
      {
       
       @Override
       public void onClick(DialogInterface dialog, int which) 
       {

    	   splashSi.this.finish();
    	   System.exit(0);
       }
      });

      // Showing Alert Message
      
      alertDialog.show();
	}
	
	// re-initialises app initial loading and goes to legal splash page.
	public void completeLaunchAfterInstall()
	{
	    if(display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - active");

	      // Pass the android sdk version in to the lib
	      int sdk_version = Build.VERSION.SDK_INT;
	      PISDLIB.PISDSetAndroidVersion(sdk_version);	    	
	    	  
    	  // initialise screen width/height etc.
    	  
    	  DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);

	      if(display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Real Width: " + dm.widthPixels + ", Real Height: " + dm.heightPixels);
	      
    	  PISDLIB.PISDInitialise(dm.widthPixels, dm.heightPixels);

    	  if((PISDLIB.PISDGetDisplayWidth() == -1 ) || (PISDLIB.PISDHasStartupErrorOccurred() != 0))
    	  {
    		  if(display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Big Problems, unable to initialise main game data");
    		  
    		  // the game can't run, so warn the user
    		  
    		  displayStartupWarning();
    		  
    	  }
    	  else
    	  {
	    	  if(display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - No problems initialising app?");
	    	  
	          Intent nextIntent = new Intent(splashSi.this, splashLegal.class);
	          splashSi.this.startActivity(nextIntent);
	          splashSi.this.finish();
			
	          if(display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Moving to next Intent (splashLegal)");
	          
    	  }
		
	}
	
	// Runs the install and, on success, completes the launch; returns whether the install completed
	
	public boolean attemptInstall()
	{
		boolean completed = true;
		
		if(display_debug) Log.i(APP_TAG, "splashSi::attemptInstall() - Started");
		
		
		final installState install_state = installState.getInstance();
		install_state.attemptInstall();
		completed = install_state.was_install_completed();
		
		// This runs on the install thread; the launch and the warning touch the UI
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		if(install_state.was_install_completed())
		{
			completeLaunchAfterInstall();
		}
		else
		{
			displayInstallFailureWarning();
		}
			}
		});
		return completed;
		
	}
	
}
