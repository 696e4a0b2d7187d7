/*
 * Launch activity that chooses the first route into the game and, if the content is missing,
 * drives the download of it. onCreate takes one of three routes. If PISDLIB already reports a
 * display width and no startup error, it waits for the install disk and jumps to main. If
 * installState reports nothing to install, it goes to splashSi. Otherwise it starts a chain of
 * non-cancelable alerts: free space, confirm, network or WiFi, then the background download and a
 * failure/retry alert. Paths and the URL are copied from the installState singleton during
 * onCreate and read later by the download task. A successful download marks an unpack as required
 * and hands over to splashSi.
 */
package com.evsavo.fmhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/*
 * Starting point class for the game, contains initial logic to ensure files have been
 * downloaded if required etc.
 */
public class fmhi extends Activity {

	/**
	 * Tag for every Log call in this class, guarded or not.
	 */
	private static final String APP_TAG = "EvsaVo";

	public static final int FREE_SPACE_REQUIRED = 270;
	
	/*
	 * Reference to this class for convenience
	 */
	fmhi instance;
	
	/*
	 *  Progress Dialog
	 */
	private ProgressDialog progress_dialog;  
	
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;  
    /**
     * Set in onCreate before any dialog can be built; every alert and the progress dialog fetch
     * their text through Language.get_instance().get_translation by index.
     */
    private Language language;    
	/**
	 * Copied from installState in the first-run branch of onCreate; the download task reads this
	 * field directly through fmhi.this rather than its execute argument.
	 */
	public String file_url;
	public String download_file_name;
	/*
	 * Base game resource directory
	 */
	public String base_directory;
	File rootDir; 
    /**
     * Megabyte figure from installState, printed in the no-free-space alert.
     */
    long spaceToFree = 0;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; AsyncTask orders those two calls, so the value written by the worker is the
	 * one seen. Reset in onCreate and again at the start of each task.
	 */
	boolean download_error = false;
    /**
     * Never set to true in this class, so every Log.i guarded by it is skipped; the Log.d in
     * onProgressUpdate and the Log.i in isTablet are not guarded.
     */
    boolean display_debug = false;
    /**
     * These three flags, like the strings above, are filled only in the first-run branch of
     * onCreate from installState.
     */
    boolean needs_install = false;
    boolean unable_to_find_disk_space = false;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (display_debug) {
        	Log.i(APP_TAG,"fmhi::onCreate() - Started");
        }
        
        /*
         * Reset global flags   
         */
        download_error = false;
                        
        /*
         * Super OnCreate
         */
        super.onCreate(savedInstanceState);
        
        /*
         * Clear any pending exit request
         */
        PISDLIB.PISDClearExitRequested();
        
        /*
         * Check whether device is a tablet
         */        
        DisplayMetrics dm = new DisplayMetrics();
        // These metrics are used later for the 320-pixel minimum check; isTablet fills its own
        // DisplayMetrics separately.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // isTablet computes the physical screen diagonal and returns true above 6 inches.
        if (isTablet()) {
        	PISDLIB.PISDSetAsTablet();
        }      
      
        
        /*
         * Set language based on that of running device
         */
                
        String display_language = Locale.getDefault().getDisplayLanguage();
        
        // Must run before any dialog below, since every alert reads its strings from this object.
        this.language = Language.get_instance();        
        this.language.set_language(display_language);
        
        
        if (display_debug) {
            Log.i(APP_TAG,"fmhi::onCreate() - set language completed");
        }        
       
       
       
        /*
         * Prepare the game's window
         */
        this.getWindow().addFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        /*
         * If we have already been to fmhi once, jump straight to main class.
         */
        if (PISDLIB.PISDGetDisplayWidth() != -1 &&
        	PISDLIB.PISDHasStartupErrorOccurred() == 0) {
            // This branch never touches installState's install checks; it only waits for the disk
            // before entering main.
            if (display_debug) {
                Log.i(APP_TAG,"fmhi::OnCreate() - Program already running, jumping to main class instance");
            }  
            /*
             * Before actually starting main, make sure disk has woken up
             */
            boolean disk_awake = waitOnDiskWakeUp();
            
            // waitOnDiskWakeUp can block for about 50 seconds before returning false; the splash
            // layout is set first so the warning alert has a backdrop, and that alert's button
            // ends the process.
            if (!disk_awake) {
                if (display_debug) {
                	Log.i(APP_TAG,"fmhi::OnCreate() - Disk didn't wake up, warn user and then exit");            
                }
                this.setContentView(R.layout.splashscreen);
                displayStartupDiskIOWarning();   
            }
            else {
            	/*
            	 * Disk awake, force a blit, and continue to main instance
            	 */
            	PISDLIB.PISDForceBlit();
               	// The blit is forced both before and after starting main, and finish() removes
               	// this activity so Back does not return to it.
               	Intent nextIntent = new Intent(this, main.class);   
               	startActivity(nextIntent); 
               	PISDLIB.PISDForceBlit();
               	finish();       	
            }
        }
        
        else {
        	instance = this;
	        
			/*
			 * We are starting for the first time - check the status of the necessary files
			 */            
			installState install_state = installState.getInstance();  
			// installState must run this check before the getters below are read; they return the
			// outcome of this call plus set_download_file_strings.
			install_state.checkInstallSituation(this.getApplicationContext());
			
		    /*
		     * Set download file strings now we can tell the resolution of the device
		     */
		    Display display = getWindowManager().getDefaultDisplay();
		    // The device's current width and height are passed to the static
		    // set_download_file_strings before the download file name and URL are fetched from
		    // installState.
		    int width = display.getWidth();
		    int height = display.getHeight();
		      
		    installState.set_download_file_strings(width, height);
		    
			needs_install = install_state.get_needs_install();
		    unable_to_find_disk_space = install_state.get_unable_to_find_disk_space();
		    spaceToFree = install_state.get_free_space();
		    base_directory = install_state.get_install_base_dir_string();        
		    download_file_name = install_state.get_download_file_string(); 
		    file_url = install_state.get_file_url();
		    install_state.get_skin_check_file_string();
		    
	        // Either dimension under 320 fails: 480x320 passes, while 240x320 fails on width and
	        // shows the resolution error, whose button exits the process.
	        if (dm.widthPixels < 320 || dm.heightPixels < 320) {
	            if (display_debug) {
	                Log.i(APP_TAG,"fmhi::onCreate() - Device resolution too small for game to operate");
	            }    
	            setContentView(R.layout.splashscreen);
	            displayInvalidDeviceResolutionError();     
	        }  
	        else {
		        /*
		         * If the game is already installed we can skip fmhi
		         */  
		        if (!needs_install && install_state.is_skin_already_installed()) {    
		        	// Only when installState says no install is needed and the skin is already
		        	// present does launch skip the download flow entirely.
		        	Intent nextIntent = new Intent(this, splashSi.class);   
		        	startActivity(nextIntent); 
		        	finish();
		        }
		        else {
		        	// The splash layout sits behind whichever alert follows.
		        	setContentView(R.layout.splashscreen);
			     
		        /*
		         * OK - at least one package is not valid, so check we have sufficient
		         * disk space for the download before continuing to perform the
		         * unpack.
		         */
				if (unable_to_find_disk_space) {
					if (display_debug) {
					Log.i(APP_TAG,"OnCreate() - no free space available");
					}
					// The no-space alert offers quit or a forced download that ignores the space
					// check.
					showFreeSpaceAlert(ID_NO_FREE_SPACE);
				}
				else {
					if (display_debug) {
					Log.i(APP_TAG,"OnCreate() - about to start download");
					}
					// The confirm alert's Continue leads into startDownload.
					showDownloadAlert();
				}
			}
		}
     }       
    }    
    
    /**
     * Only delegates to the superclass; no layout or state is rebuilt on a configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }   
    
    /*
     * Starts the download process
     */
    public void startDownload(){    

		// The returned instance is discarded; the base directory comes from the static getter and
		// is created before the network test, whether or not the download then proceeds.
		installState.getInstance();
		checkAndCreateDirectory(installState.get_install_base_dir_string());
		
		if (display_debug) {
			Log.i(APP_TAG,"startDownload() - about to testNetworkConnection()");
		}	

	    /*
		 * Check for network connectivity 
		 */
	    int network_result = testNetworkConnection();

	    // The value is a NetworkInfo type: -1 means no connected network and leads to an alert
	    // whose only button finishes. 0 is ConnectivityManager.TYPE_MOBILE, and any other type
	    // (WiFi = 1, or others) downloads at once.
	    if (network_result > -1) {

	    	/*
	    	 * Mobile network, warn that WiFi is not in use
	    	 */
	    	if (network_result == 0) {	  	 
	          	// The WiFi warning's Continue goes to downloadFile directly, so the network is not
	          	// tested again.
	          	showWifiAlert();
	    	}     	 
	    	else {
	    		/*
		    	 * Any other network, just carry on with the download
		    	 */
		    	downloadFile();    
	    	}
	    }   
	    else {
	    	showNetworkAlert();
	    }
	     
    };
    
    
    /*
     * This is the actual downloading method.
     */
    public void downloadFile(){
    	
        // A new task object is made on every call, including retries from the failure alert,
        // because an AsyncTask instance can execute only once.
        if (display_debug) {
        	Log.i(APP_TAG,"downloadFile() - about to execute Async download");
        }
    	
        /*
         * This starts the download asynchronously, showing the progress dialog first
         */
        new downloadFileAsync().execute(file_url);
    }	
    
    /*
     * Return the type of the active network (0 for mobile, 1 for wifi)
     * 		 -1 for unable to find network
     */
    protected int testNetworkConnection() {
    	
    	// getActiveNetworkInfo returns null when no network is active, which the null check below
    	// turns into -1.
    	ConnectivityManager networkConnectivity;
    	int result_value = -1;
    	
        networkConnectivity = (ConnectivityManager)
        	getSystemService(Context.CONNECTIVITY_SERVICE);
       
        NetworkInfo netInfo = networkConnectivity.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
        	if (display_debug) {
                Log.i(APP_TAG,"testNetworkConnection() - network " + netInfo.getType());
        	}        	
        	// The raw type constant is returned, so any connected network type other than 0 is
        	// treated by startDownload like WiFi.
        	result_value = netInfo.getType();
        }

        else {
        	if (display_debug) {
                Log.i(APP_TAG,"testNetworkConnection() - Connection not available");        	
        	}
        }         
        

        return result_value;        
    }
    
    /**
     * Selectors for showFreeSpaceAlert's message; any other value leaves the dialog without a
     * message.
     */
    private static final int ID_NO_FREE_SPACE = 0;
    private static final int ID_FORCE_INSTALL = 1;

    /*
     * 
     * Must be called with ID_NO_FREE_SPACE or ID_FORCE_INSTALL
     */
    public void showFreeSpaceAlert(int alertID) {

        if (display_debug) {
        	Log.i(APP_TAG,"showFreeSpaceAlert() - Called");
        }    	
    	
        // Non-cancelable, so only the two buttons close it: neutral quits, positive forces the
        // download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String warning_string;  
        builder.setTitle("");
        builder.setCancelable(false);
        
        switch (alertID)
        {
        case ID_NO_FREE_SPACE:
        	warning_string = language.get_instance().get_translation(0);
        	// Example: with spaceToFree = 150 the message is the translated text followed by "
        	// (150MB free)"; %d accepts the long field.
        	builder.setMessage(String.format("%s (%dMB free)", warning_string, spaceToFree));
        	break;
        case ID_FORCE_INSTALL:
        	warning_string = language.get_instance().get_translation(1);
        	builder.setMessage(warning_string);
        	break;
        default:
        	break;
        }
    
        String ok_button_string = language.get_instance().get_translation(16);
        // Quitting here finishes the activity without downloading.
        builder.setNeutralButton(ok_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });  
        
        /*
         * Force install button
         */
        String force_button_string = language.get_instance().get_translation(27);
        // Force clears the space flag in installState and calls downloadFile straight away,
        // skipping startDownload's directory creation and network test.
        builder.setPositiveButton(force_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	installState install_state;
            	/*
            	 * Get install state
            	 */
            	install_state  = installState.getInstance();   
            	
            	/*
            	 * Clear the unable_to_find_disk_space flag
            	 */
            	install_state.clear_unable_to_find_disk_space();

            	/* 
            	 * Carry on with the download
            	 */
            	downloadFile();
            }
        });        
        
        AlertDialog alert = builder.create();
        alert.show();            
    }
    
    /**
     * Entry alert of the download flow: Continue runs startDownload (directory, network test, then
     * download), the other button finishes. Both setCancelable(false) here and in the alerts below
     * mean Back cannot dismiss them.
     */
    public void showDownloadAlert() {
        
        if (display_debug) {
        	Log.i(APP_TAG,"showDownloadAlert() - Called");
        }          
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title_string = language.get_instance().get_translation(2);        
        builder.setTitle(title_string);
        String message_string = language.get_instance().get_translation(3);
        builder.setMessage(message_string);
        builder.setCancelable(false);
        
        /*
         * 'Continue' button
         */
        String confirm_button_string = language.get_instance().get_translation(15);
        builder.setPositiveButton(confirm_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
            	startDownload();
            }
        });        
        
        /*
         * 'Nevermind' button
         */
        String cancel_button_string = language.get_instance().get_translation(17);
        builder.setNegativeButton(cancel_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();     
    }
    
    
    /**
     * Shown when testNetworkConnection returns -1; its single button finishes the activity.
     */
    public void showNetworkAlert() {
        
        if (display_debug) {
        	Log.i(APP_TAG,"showNetworkAlert() - Called");
        }        	    	
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title_string = language.get_instance().get_translation(4);        
        builder.setTitle(title_string);
        String message_string = language.get_instance().get_translation(5);
        builder.setMessage(message_string);
        builder.setCancelable(false);
        
        /*
         * OK Button
         */
        String ok_button_string = language.get_instance().get_translation(16);
        builder.setNeutralButton(ok_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });    
        
        AlertDialog alert = builder.create();
        alert.show();         
    }
    
    
    /**
     * Shown for a mobile connection; Continue starts the download without re-testing the network.
     */
    public void showWifiAlert() {
        
        if (display_debug) {
        	Log.i(APP_TAG,"showWifiAlert() - Called");
        }          
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title_string = language.get_instance().get_translation(18);        
        builder.setTitle(title_string);
        String message_string = language.get_instance().get_translation(19);
        builder.setMessage(message_string);
        builder.setCancelable(false);
        
        /*
         * 'Continue' button
         */
        String continue_button_string = language.get_instance().get_translation(20);
        builder.setPositiveButton(continue_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
            	downloadFile();
            }
        });
               
        /*
         * 'Nevermind' button
         */
        String cancel_button_string = language.get_instance().get_translation(17);
        builder.setNegativeButton(cancel_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();     
    }

    
    /**
     * Shown from onPostExecute whenever download_error is set; Retry starts a fresh task through
     * downloadFile with no new network test.
     */
    public void showFailureAlert() {
        
        if (display_debug) {
        	Log.i(APP_TAG,"showFailureAlert() - Called");
        }        	    	
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title_string = language.get_instance().get_translation(6);        
        builder.setTitle(title_string);
        String message_string = language.get_instance().get_translation(7);
        builder.setMessage(message_string);
        builder.setCancelable(false);
        
        /*
         * Retry button
         */
        String retry_button_string = language.get_instance().get_translation(21);
        builder.setPositiveButton(retry_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
            	downloadFile();
            }
        });
               
        /*
         * 'Nevermind' button
         */
        String cancel_button_string = language.get_instance().get_translation(17);
        builder.setNegativeButton(cancel_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();     
    }
    
    /**
     * mkdirs also creates missing parent directories; its boolean result is not checked.
     */
    public void checkAndCreateDirectory(String dirName){
    	File new_dir = new File(dirName);
    	if(!new_dir.exists()){
    		new_dir.mkdirs();
    	}
	}
 
    /**
     * A new progress dialog is made for each download run and stored in progress_dialog, which
     * onProgressUpdate and onPostExecute use. Max 100 matches the whole-number percentage the task
     * publishes.
     */
    public void showDialog(){
    	
        if (display_debug) {
        	Log.i(APP_TAG,"showDialog() - Called");
        }           	
    	
        progress_dialog = new ProgressDialog(this);
        String message_string = language.get_instance().get_translation(8);
        progress_dialog.setMessage(message_string);
        progress_dialog.setIndeterminate(false);
        progress_dialog.setMax(100);
        progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress_dialog.setCancelable(true);
        progress_dialog.show();	
    }

    /**
     * Download task: onPreExecute runs on the UI thread, doInBackground on a worker thread,
     * onProgressUpdate and onPostExecute back on the UI thread. Progress travels as decimal
     * strings, and success or failure travels through download_error rather than the result.
     */
    class downloadFileAsync extends AsyncTask<String, String, String>{

		@Override        
		protected void onPreExecute() {
			// Clearing the flag here stops a failure from an earlier attempt leaking into a retry.
			download_error = false;
		    super.onPreExecute();
		    showDialog();
		}   		

		/**
		 * The varargs parameter shadows the outer field's name, so the URL is read explicitly
		 * through fmhi.this. The method always returns null.
		 */
		@Override
	    protected String doInBackground(String... file_url){
	        try {
	        	
	            URL url = null;
	            HttpURLConnection connection = null;
	            InputStream input_stream = null;
	            FileOutputStream output_stream;	            
                
                /*
                 * Establish the connection and set the request method
                 */
                if (display_debug) {
                    Log.i(APP_TAG,"doInBackground() - Connecting to: " + fmhi.this.file_url);
                }                
                url = new URL(fmhi.this.file_url);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();               	                
                
                if (display_debug) {
                    Log.i(APP_TAG,"doInBackground() - Connection established" );
                }        	            
                
                /*
    	         * Ensure we received a valid file length
    	         */
                int file_length = connection.getContentLength();
            
                // Only an exact zero length is rejected here; any other value from
                // getContentLength proceeds to the download.
                if (file_length != 0) {
                    
    	            /*
    	             * Create the new file to be downloaded into
    	             */
                    File download_file;
                    if (display_debug) {
                        Log.i(APP_TAG,"doInBackground() - Download target file: (" +  base_directory + ") " + download_file_name);
                    }      
                    // The download lands at base_directory/download_file_name, with the parent
                    // directory created and any earlier copy deleted first.
                    download_file = new File(base_directory,download_file_name);
                    
	                if (!download_file.getParentFile().exists()) {
	                  
	                	download_file.getParentFile().mkdirs();
	                    if (display_debug) {
	                        Log.i(APP_TAG,"doInBackground() - making parent directory");
	                    }        	                	
	                }   
	                
	                if (download_file.exists()) {
	                	
		            	download_file.delete();
	                    if (display_debug) {
	                        Log.i(APP_TAG,"doInBackground() - deleted existing instance of file");
	                    }         		            			            	
		            }
	                
	                /*
	                 * Create output stream
	                 */
		            output_stream = new FileOutputStream(download_file);      
				    if (display_debug) {
					    Log.i(APP_TAG,"doInBackground() - output stream created");	            
				    }
            	
	                /*
	                 * Create input stream
	                 */
	                input_stream = connection.getInputStream();
				    if (display_debug) {
					    Log.i(APP_TAG,"doInBackground() - input stream created");	            
				    }	                                   
                
	                /*
	                 * Now perform the actual downloading
	                 */
	                byte buffer[] = new byte[1024];
	                // total is a long so total * 100 cannot overflow: a 30,000,000-byte file gives
	                // 3,000,000,000 at the end, beyond the int range.
	                long total = 0;  
	                int count;
                
	                // read returns -1 at end of stream; the loop also stops if it ever returns 0.
	                while ((count = input_stream.read(buffer,0,1024)) > 0) {
	                    total = total + count;
	                    // Example: with file_length = 2,000,000 and total = 500,000 the published
	                    // value is "25".
	                    publishProgress(""+(int)((total * 100)/file_length));
	                    output_stream.write(buffer, 0, count);
	                }

		            /*
		             * Disconnect stream from server once downloading has been completed
		             */
	                output_stream.close();
	            	connection.disconnect();
	            	            	
	            	// A short body is a failure: if 2,000,000 bytes are announced and 1,999,000
	            	// arrive, download_error is set and the failure alert follows.
	            	if (file_length > total) {
		                if (display_debug) {
		                    Log.i(APP_TAG,"doInBackground() - File is too long?");	            			            		
		                }		                
		                download_error = true;
	            	}  
	            	else {
		                if (display_debug) {
		                    Log.i(APP_TAG,"doInBackground() - Download completed ok");	            			            		
		                }	            		
		                download_error = false;	            		
	            	}
                }
                else {
	                if (display_debug) {
	                    Log.i(APP_TAG,"doInBackground() - Zero length file for download?");	            			            		
	                }		                
	                download_error = true;	    
	            	// The connection is closed in this branch too, since the normal close above is
	            	// skipped.
	            	connection.disconnect();
                }               
	            
	        }catch(NullPointerException e) {
			    // Every catch sets download_error, so any exception ends in the failure alert
			    // rather than a crash of the task.
			    download_error = true;
                if (display_debug) {
	                Log.i(APP_TAG,"doInBackground() - NULL POINTER Exception occurred -");
	                if (e.getMessage() != null) {
	                	Log.i(APP_TAG,e.getMessage());
	                }
                }
	        }catch(FileNotFoundException e) {
			    // FileNotFoundException is a subclass of IOException, so its catch must come
			    // before the IOException catch to be reached.
			    download_error = true;
                if (display_debug) {
	                Log.i(APP_TAG,"doInBackground() - FILE NOT FOUND Exception occurred -");
	                if (e.getMessage() != null) {
	                	Log.i(APP_TAG,e.getMessage());
	                }
                }
	        }catch(IOException e){
			    download_error = true;
                if (display_debug) {
	                Log.i(APP_TAG,"doInBackground() - IO Exception occurred -");
	                if (e.getMessage() != null) {
	                	Log.i(APP_TAG,e.getMessage());
	                }
                }	        	
	        }catch(Exception e){
			    // Catches anything else, such as a malformed URL raised as a runtime exception, so
			    // the task always reaches onPostExecute.
			    download_error = true;
                if (display_debug) {
	                Log.i(APP_TAG,"doInBackground() - Exception occurred -");
	                if (e.getMessage() != null) {
	                	Log.i(APP_TAG,e.getMessage());
	                }
                }	        	
	        }
	        // The result is unused; onPostExecute decides from download_error.
	        return null;
	    }
		
		/*
		    Updates the progress dialog with the latest download percentage
		 */
		protected void onProgressUpdate(String... progress) {
		     // Not guarded by display_debug, so each progress step is logged at debug level.
		     Log.d(APP_TAG,progress[0]);
		     // Turns the string from publishProgress back into the 0-100 value the dialog expects.
		     progress_dialog.setProgress(Integer.parseInt(progress[0]));
		     // The message is set again on each update with the same translation used when the
		     // dialog was created.
		     String message_string = language.get_instance().get_translation(8);
		     progress_dialog.setMessage(message_string);
		}
		
		
		/*
		    Called on the UI thread once the download has finished
		 */
	    protected void onPostExecute(String unused) {		
	    	
	    	/*
	    	 * Close down the progress dialog
	    	 */
	    	progress_dialog.dismiss();	    
	    	
	    	/*
	    	 * Get appropriate alert to display
	    	 */
	    	if (download_error) {
	    		
	    		if (display_debug) {
                    Log.i(APP_TAG,"onPostExecute() - download failed");	        			
	    		}
	    		// The dialog is already dismissed, so the failure alert alone decides retry or
	    		// quit.
	    		showFailureAlert();
	    	}
	    	else {
	            
	    		if (display_debug) {
                    Log.i(APP_TAG,"onPostExecute() - download completed");	        			
	    		}	    		
	    		/*
	    		 * Perform necessary cleanup before jumping into splashSi then main
	    		 */
	    		
	        	/* 
	        	 * Get install state
	        	 */
	        	installState install_state;
	        	// The unpack flag is set on the singleton so splashSi can act on it after this
	        	// activity ends.
	        	install_state  = installState.getInstance();                	

	        	/*
				 * Set installState to perform unpack in splashSi
				 */
	        	install_state.set_unpack_download_required();
	        	
	    		if (display_debug) {
                    Log.i(APP_TAG,"onPostExecute() - unpack required set");	        			
	    		}	    		
	    		
	        	/*
	        	 * Go to splashSi
	        	 */	        	
	        	Intent nextIntent = new Intent(fmhi.this, splashSi.class); 
	            // finish() after starting splashSi keeps Back from returning to the download
	            // screens.
	            startActivity(nextIntent); 
	            finish();	        		
	    	}
	    	
		}
		
	}	

    /*
     * Checks up to 100 times whether the install disk is awake
     */
    public boolean waitOnDiskWakeUp() {
        // Polls installState up to 100 times with a 500 ms wait between checks, about 50 seconds
        // at most. Each wait joins a sleeping thread, so the caller (the UI thread, when called
        // from onCreate) is blocked for the whole wait.
        boolean disk_awake = false;

        installState install_state;
        install_state  = installState.getInstance(); 
        
        // The check comes before the sleep, so a disk that is awake on the first check returns at
        // once; awake on the third check means about one second of waiting.
        for (int i = 0; i < 100; i++) {
        	
        	if (install_state.is_install_disk_awake()) {
        		disk_awake = true;
        		break;
        	}
        	
            /*
             * Start a thread that sleeps for half a second, and wait for it
             */
            Thread sleeper = new Thread() { 
                    @Override 
                    public void run() { 
                            try { 
                                    sleep(500); 
                            } catch (InterruptedException e) { 
                                    e.printStackTrace(); 
                            } 
                    } 
            };
            sleeper.start();
            try { 
                    sleeper.join(); 
            } catch (InterruptedException e) { 
                    e.printStackTrace(); 
            } 
        }
        
        // False only after all 100 checks fail; the last failed check is still followed by one
        // more sleep.
        return disk_awake;        
    }
    
    /**
     * Has one button, which finishes the activity and then ends the whole process with
     * System.exit, so no other activity of the app keeps running.
     */
    public void displayStartupDiskIOWarning() {
    	
        AlertDialog alertDialog = new AlertDialog.Builder(fmhi.this).create();

        String title_string = language.get_instance().get_translation(24);
        alertDialog.setTitle(title_string);

        String message_string = language.get_instance().get_translation(25);
        alertDialog.setMessage(message_string);
        
        String ok_button_string = language.get_instance().get_translation(16);        
        alertDialog.setButton(ok_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	/*
            	 * Shut down game completely
            	 */
            	fmhi.this.finish();
            	System.exit(0);
            	}
        });
        
        alertDialog.show();  
    }     
    
    /**
     * Same shape as the disk warning but with the resolution texts; it is reached when either
     * screen dimension is below 320 pixels.
     */
    public void displayInvalidDeviceResolutionError() {
    	
        AlertDialog alertDialog = new AlertDialog.Builder(fmhi.this).create();

        String title_string = language.get_instance().get_translation(11);
        alertDialog.setTitle(title_string);

        String message_string = language.get_instance().get_translation(26);
        alertDialog.setMessage(message_string);
        
        String ok_button_string = language.get_instance().get_translation(16);        
        alertDialog.setButton(ok_button_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	/*
            	 * Shut down game completely
            	 */
            	fmhi.this.finish();
            	System.exit(0);
            	}
        });
        
        alertDialog.show();  
    }    
    
    /**
     * Pixel size divided by dots per inch gives inches on each axis (int over float, so the
     * division is fractional), and Pythagoras gives the diagonal. Example: 1280x800 at 160 dpi is
     * 8 x 5 inches, a diagonal of about 9.43, so tablet; 480x800 at 240 dpi gives about 3.89, so
     * not.
     */
    public boolean isTablet() {
    	
    	boolean is_tablet = false;
    	
    	    try {    	
		    	
    	    	DisplayMetrics dm = new DisplayMetrics();     	    	
		        getWindowManager().getDefaultDisplay().getMetrics(dm); 
		         
		        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		        double screenInches = Math.sqrt(x+y);

		        if (screenInches > 6.0) {
		        	is_tablet = true;
		        }
    	    } catch(Throwable t) { 
    	        // Any failure is logged without the debug guard and leaves the result false, so
    	        // the device is treated as a phone.
    	        Log.i(APP_TAG,"isTablet() - Failed to compute screen size",t); 
    	    }
    	
	    return is_tablet;
     }  
        
};
