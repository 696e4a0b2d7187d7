/*
 * Decides where the game's data folder lives on the device and unpacks the data into it. A single
 * shared instance from getInstance must first get a Context through checkInstallSituation. That
 * call probes external and then app-private storage for an existing folder, its marker files and
 * free space, and records whether an install is needed, which storage to use, and the resulting
 * path strings in static fields. set_download_file_strings picks an archive name, marker name and
 * address from the screen size. attemptInstall then extracts the optional downloaded archive and
 * the bundled asset archive into the chosen folder, and writes the marker files that later checks
 * look for.
 */
package com.evsavo.fmhi;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Install decisions are kept as instance flags, but paths and file names are static, so the static
 * getters and set_download_file_strings work without the instance; the statics stay null until
 * checkInstallSituation or set_download_file_strings assign them.
 */
public class installState {
	
	// Used for install dir and logging noise
	private static final String APP_TAG = "GameStudio";
	/**
	 * Appended straight onto a root path string, so it must keep its leading slash; for example
	 * getFilesDir() + INSTALL_DIR gives the files directory followed by /fmh_data.
	 */
	private static final String INSTALL_DIR = "/fmh_data";
	
	// Used for display debug options 
	private boolean display_debug = true;
	/**
	 * Gates the per-entry logging inside both extraction loops, which would otherwise log several
	 * lines for every archive entry.
	 */
	private boolean display_install_debug = false;
	
	// One Instance per application
	private static installState instance = null;

    static String install_base_dir_location; // Storage root plus the install subdir
    static String install_dir_location; // Storage root only
    /**
     * Archive name chosen by set_download_file_strings; attemptInstall expects a file of this name
     * already inside the install folder when unpack_download_required is set.
     */
    static String download_file_string;
    /**
     * Marker name checked by is_skin_already_installed and created by create_skin_check_file; if
     * read before set_download_file_strings assigns it, string concatenation puts the text null
     * into the path.
     */
    static String skin_check_file_string;
    /**
     * Address that matches the chosen archive; this class only stores and returns it.
     */
    static String file_url;

    // Indicates that an install is necessary
    boolean needs_install = false;
    
    // Indicates that, as far as we could find, there was no free space
    boolean unable_to_find_disk_space = false;
    
    // Free space in MB that is_ample_free_space last measured
    long free_space = 0;

    // Is it safer to use local storage?
    boolean install_local = false;
    /**
     * Set at the end of checkInstallSituation; together with needs_install and unable_to_install
     * it decides whether a repeat call exits early.
     */
    private boolean setup = false;

    /**
     * Compared with a strict greater-than, so exactly 160 MB free is not enough.
     */
    private final int INSTALL_SPACE_REQUIRED_MB = 160;

    /**
     * Threshold for is_truck_loads_free_space, also compared strictly.
     */
    private final int LOADSA_MB = 1024;

    // Total failure if not true
    private boolean install_completed = false;
    /**
     * Set when either extraction stage throws an IOException. attemptInstall never clears it; only
     * a repeat checkInstallSituation call does.
     */
    private boolean unable_to_install = false;

    /**
     * Tells attemptInstall to unpack the downloaded archive before the bundled one; cleared after
     * a successful install.
     */
    private boolean unpack_download_required = false;

    // Context from whence the call came
    private  Context this_context;
    
    /**
     * Private so the only way to get an instance is getInstance.
     */
    private installState() {
    }
    
    public boolean get_unpack_download_required() {
    	return unpack_download_required;
    }
    
    public void set_unpack_download_required() {
    	unpack_download_required = true;
    }
    
    public void clear_unpack_download_required() {
    	unpack_download_required = false;
    }
    
    public boolean get_install_local() {
    	return install_local;
    }
    
    public boolean get_needs_install() {
    	return needs_install;
    }
    
    public void clear_unable_to_find_disk_space() {
    	unable_to_find_disk_space = false;
    }
    
    public boolean get_unable_to_find_disk_space() {
    	return unable_to_find_disk_space;
    }
    
    public long get_free_space() {
    	return free_space;
    }
    
    public static String get_install_dir_string() {
    	return install_dir_location;
    }
    
    public static String get_install_base_dir_string() {
    	return install_base_dir_location;
    }
    
    public boolean isSetup() {
    	return setup;
    }
    
    public boolean was_install_completed() {
    	return install_completed;
    }

    public boolean was_unable_to_install() {
    	return unable_to_install;
    }
    
    public static String get_download_file_string() {
    	return download_file_string;
    }
    
    public static String get_skin_check_file_string() {
    	return skin_check_file_string;
    }
    
    public static String get_file_url() {
    	return file_url;
    }
    
    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized installState getInstance() {
        if (instance == null) 
        	instance = new installState();
        return instance;
    }
    
	/**
	 * A repeat call re-probes storage only when an install is still needed or the last attempt
	 * failed. Otherwise it returns and keeps the earlier decision and paths.
	 */
	public void checkInstallSituation( Context context )
	{		
		// Early exit ...
		if (isSetup())
		{
			// Clearing unable_to_install here lets a failed install be retried after storage is
			// probed again.
			if (unable_to_install || needs_install)
				unable_to_install = false;
			else
			{			
				if ( display_debug )
					Log.i(APP_TAG, "installState::checkInstallSituation() - already initialised, early exit");				
				return;
			}
		}
		
		if ( display_debug )
			Log.i(APP_TAG, "installState::checkInstallSituation() called");
		
		// Must be stored before any probe, because is_app_installed_internally and
		// is_ample_free_space(true) read getFilesDir from it.
		this_context = context;

    	// First check whether external storage is present
	    if (is_external_storage()) {
	    	    	
    	    if ( display_debug )
    	    	Log.i(APP_TAG, "installState::checkInstallSituation() - Not installed on internal card - external storage present");

    		// With external media mounted, the order of preference is: an existing external
    		// folder, an existing internal folder, external free space, internal free space.
    		// "Existing" means the folder holds a .nomedia file. For example, with no folder
    		// anywhere, 100 MB free externally and 500 MB internally, the fourth branch wins and
    		// sets install_local true.
    		if ( is_app_installed_externally( false ) ) {

    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - External Storage Found (already present)");    		
    			
    	    	// Passing true also requires update2.txt. A folder with .nomedia but without that
    	    	// marker stays in place and is flagged for an update instead of being treated as
    	    	// current.
    	    	if ( is_app_installed_externally( true ) )  {
    	    		install_local = false;    				// External SD Card
    	    		needs_install = false;    				// Don't need to install
    	    		unable_to_find_disk_space = false;
    	    	} else {
    	    		install_local = false;    				// External SD Card
    	    		needs_install = true;    				// Need to update
    	    		unable_to_find_disk_space = false;
    	    	}        			
    		} else if (is_app_installed_internally( false )) {
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (already present)");    		

    	    	if ( is_app_installed_internally( true ) )  {
    	    		needs_install = false;    				// Don't need to install
    	    		install_local = true;    				// Internal SD Card
    	    		unable_to_find_disk_space = false;
    	    	} else {
    	    		needs_install = true;    				// Need to install
    	    		install_local = true;    				// Internal SD Card
    	    		unable_to_find_disk_space = false;
    	    	}
    		} else if (is_ample_free_space(false)) {    			
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Using External Storage (ample space)");    		

        		needs_install = true;    				// Needs to install
        		install_local = false;    				// External SD Card
        		unable_to_find_disk_space = false;
    		} else if (is_ample_free_space(true)) {    			
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (ample space)");    		
				
        		needs_install = true;    				// Needs to install
        		install_local = true;    				// Internal SD Card
        		unable_to_find_disk_space = false;
    		} else
    		{
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Big Problems, no free space anywhere?");
    	    	
    			// Big problems here
    			unable_to_find_disk_space = true;
        		// Even with no space anywhere, an external install is still flagged. Callers must
        		// check get_unable_to_find_disk_space rather than rely on needs_install alone.
        		needs_install = true;    				// Needs to install
        		install_local = false;    				// External SD Card
    		}	
	    } else {   	
    		// Without mounted external storage, only app-private storage is considered, in the
    		// same order: existing folder first, then free space.
    		if (is_app_installed_internally( false )) {    			
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (already present)");    		

    	    	if ( is_app_installed_internally( true ) )  {
    	    		needs_install = false;    				// Don't need to install
    	    		install_local = true;    				// Internal SD Card
    	    		unable_to_find_disk_space = false;
    	    	} else {
    	    		needs_install = true;    				// Need to install
    	    		install_local = true;    				// Internal SD Card
    	    		unable_to_find_disk_space = false;
    	    	}
    		} else if (is_ample_free_space(true)) {    			
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage");    		

        		needs_install = true;
        		install_local = true;    				// Internal SD Card
        		unable_to_find_disk_space = false;        		
    		} else
    		{
    	    	if ( display_debug )
    	    		Log.i(APP_TAG, "installState::checkInstallSituation() - Big Problems, no disk at all ... how did the app boot?");
    	    	
    			// Big problems here
    			unable_to_find_disk_space = true;
        		// As in the external case, the no-space outcome still requests an install;
        		// unable_to_find_disk_space is the only sign of failure.
        		needs_install = true;
        		install_local = true;    				// Internal SD Card
    		}
	    }

	    File root_install_storage_folder;
	    File root_storage_folder;
	    	    
	    // The paths follow whichever branch set install_local. For example, a local install yields
	    // the files directory as install_dir_location and that directory plus /fmh_data as
	    // install_base_dir_location.
	    if ( install_local )
	    {
	    	root_install_storage_folder = new File( this_context.getFilesDir()+ INSTALL_DIR );
	    	root_storage_folder = this_context.getFilesDir();
	    }
	    else
	    {
	    	root_install_storage_folder = new File( Environment.getExternalStorageDirectory() + INSTALL_DIR );
		    root_storage_folder = Environment.getExternalStorageDirectory();
	    }
	    
	    install_dir_location = root_storage_folder.getAbsolutePath();
	    install_base_dir_location = root_install_storage_folder.getAbsolutePath();

	    // Set only after both path strings are assigned, so an early exit on a later call still
	    // has valid paths.
	    setup = true;
	}
 
	/**
	 * Only the exact MEDIA_MOUNTED state counts. A read-only mount or any other state is treated
	 * as no external storage.
	 */
	public boolean is_external_storage() {
		
		String state = Environment.getExternalStorageState();

		if ( state.equals(Environment.MEDIA_MOUNTED) ) 
			return true;

		return false;
	}

	/**
	 * True when the external folder exists as a directory and contains .nomedia. With the flag
	 * set, update2.txt must exist as well.
	 */
	public boolean is_app_installed_externally( boolean check_for_update_marker ) {

		boolean is_available = false;
		File root_storage_folder;

		root_storage_folder = new File(Environment.getExternalStorageDirectory() + INSTALL_DIR);
		
		// Check file exists
		if (root_storage_folder.exists() == true && root_storage_folder.isDirectory() == true) {
			
	    	if ( display_debug )
	    		Log.i(APP_TAG, "installState::is_app_installed_externally() - Root directory present on External SD Card, " +root_storage_folder.toString());

	    	// When the update marker is required but missing, this branch only logs. The .nomedia
	    	// check is skipped and the result stays false.
	    	if ( check_for_update_marker && check_for_update_marker_file( root_storage_folder ) != true )
	    	{
		    	if ( display_debug )
		    		Log.i(APP_TAG, "installState::is_app_installed_externally() - Update not installed on External SD Card, " +root_storage_folder.toString());
	    	}
	    	else if (check_for_no_media_marker_file( root_storage_folder ) == true )
	    	{	    		
		    	if ( display_debug )
		    		Log.i(APP_TAG, "installState::is_app_installed_externally() - Files already installed on External SD Card, " +root_storage_folder.toString());

		    	is_available = true;
	    	}
		}
				
		return is_available;
	}
	
	/**
	 * Same rules as the external check, but rooted at the app's files directory. It reads
	 * this_context, so checkInstallSituation must have stored a Context first.
	 */
	public boolean is_app_installed_internally( boolean check_for_update_marker ) {

		boolean is_available = false;
		File root_storage_folder;
		
		root_storage_folder = new File(this_context.getFilesDir() + INSTALL_DIR);

		if (root_storage_folder.exists() == true && root_storage_folder.isDirectory() == true) {

	    	if ( display_debug )
	    		Log.i(APP_TAG, "installState::is_app_installed_internally() - Root directory found on Internal SD Card, " +root_storage_folder.toString());
	    		
	    	if ( check_for_update_marker && check_for_update_marker_file( root_storage_folder ) != true )
	    	{
		    	if ( display_debug )
		    		Log.i(APP_TAG, "installState::is_app_installed_externally() - Update not installed on Internal SD Card, " +root_storage_folder.toString());
	    	}
	    	else if (check_for_no_media_marker_file( root_storage_folder ) == true )
	    	{

		    	if ( display_debug )
		    		Log.i(APP_TAG, "installState::is_app_installed_internally() - Files already installed on Internal SD Card, " +root_storage_folder.toString());
		    		    	
		    	is_available = true;
	    	}
		}

		return is_available;
	}
	
    /**
     * Measures free space the same way as is_ample_free_space but against LOADSA_MB, and does not
     * update free_space. Any exception, for example from StatFs on a bad path, gives false.
     */
    public boolean is_truck_loads_free_space( boolean internal_sd_card )
    {  
    	boolean result = false;
        try
        {
            StatFs stat;
            long   available_space = 0;
            if ( internal_sd_card )
            {
                stat = new StatFs(this_context.getFilesDir().getPath());
                // Casting to long before multiplying keeps the byte count from overflowing int.
                // Dividing by 1048576 gives whole megabytes, truncated; 4096-byte blocks times
                // 100000 free blocks is 409600000 bytes, which gives 390 MB.
                available_space = (long) stat.getBlockSize()*(long) stat.getAvailableBlocks()/1048576;
                
                Log.i(APP_TAG, "installState::is_ample_free_space() - Internal Space: " + available_space + "Mb");
            }
            else
            {
                stat = new StatFs(
                                  Environment.getExternalStorageDirectory().getPath());
                available_space = (long) stat.getBlockSize()*(long) stat.getAvailableBlocks()/1048576;
                
                Log.i(APP_TAG, "installState::is_ample_free_space() - External Space: " + available_space + "Mb");

            }

            if ( available_space > LOADSA_MB )
            	result = true;
        }
        catch (Exception ioe)
        {
            Log.e("DM", "checkFreeSpace :" + ioe.toString());
            ioe.printStackTrace();            
        }

        return result;
    }
    
    /**
     * Stores the measured megabytes in free_space before comparing, so get_free_space shows the
     * last successful measurement even when it was too small. If StatFs throws, free_space keeps
     * its old value and the result is false.
     */
    public boolean is_ample_free_space( boolean internal_sd_card )
    {  
    	boolean result = false;
        try
        {
            StatFs stat;
            long   available_space = 0;
            if ( internal_sd_card )
            {
                stat = new StatFs(this_context.getFilesDir().getPath());
                available_space = (long) stat.getBlockSize()*(long) stat.getAvailableBlocks()/1048576;
                
                Log.i(APP_TAG, "installState::is_ample_free_space() - Internal Space: " + available_space + "Mb");
            }
            else
            {
                stat = new StatFs(
                                  Environment.getExternalStorageDirectory().getPath());
                available_space = (long) stat.getBlockSize()*(long) stat.getAvailableBlocks()/1048576;
                
                Log.i(APP_TAG, "installState::is_ample_free_space() - External Space: " + available_space + "Mb");

            }

            free_space = available_space;

            // For example, 390 MB passes because 390 > 160, while 160 MB fails.
            if ( available_space > INSTALL_SPACE_REQUIRED_MB )
            	result = true;
        }
        catch (Exception ioe)
        {
            Log.e("DM", "checkFreeSpace :" + ioe.toString());
            ioe.printStackTrace();            
        }

        return result;
    }
    	
	/**
	 * Only existence is tested; the marker's contents are never read.
	 */
	public boolean check_for_update_marker_file( File base_directory )
	{
	    String newFileName =  base_directory + "/update2.txt";

	    File new_file = new File( newFileName );

	    if ( display_debug )
	    	Log.i(APP_TAG, "installState::check_for_update_marker_file() - Location: " + newFileName);

	    if (new_file.exists()) {
	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::check_for_update_marker_file() - File already exists, " + newFileName);

	    	return true;
	    }
	    else
	    {
		    Log.i(APP_TAG, "installState::check_for_update_marker_file() - File not present, " + newFileName);
	    	return false;
	    }	    
	}

	/**
	 * createNewFile does not create parent folders, so the install folder must already exist; any
	 * IOException is only logged, and nothing is returned.
	 */
	private void create_update_marker_file()
	{
	    String newFileName = "";
	    File new_file;
	    
	    if ( install_local )
	    {
	    	newFileName = this_context.getFilesDir() + INSTALL_DIR + "/update2.txt";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::create_update_marker_file() - Internal SD: " + newFileName);
	    }
	    else
	    {
	    	newFileName = Environment.getExternalStorageDirectory() + INSTALL_DIR + "/update2.txt";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::create_update_marker_file() - External SD: " + newFileName);	    	
	    }
	    
	    if (new_file.exists()) {
	    	if ( display_debug )
		    	Log.i(APP_TAG, "create_update_marker_file() - File already exists" + newFileName);
	    } else {
	    	try {
	    		
	    		new_file.createNewFile();
	    		
	    		if ( display_debug )
	    			Log.i(APP_TAG, "create_update_marker_file() - File Created" + newFileName);
	    		
	    		
	    	} catch (IOException e) {
	    		
	    		if ( display_debug )
	    			Log.i(APP_TAG, "create_update_marker_file() - File Creation Error" + newFileName);
	    	}
	    }

	}

	/**
	 * Checks the folder it is given. The overload below instead picks the folder from
	 * install_local.
	 */
	public boolean check_for_no_media_marker_file( File base_directory )
	{
	    String newFileName =  base_directory + "/.nomedia";

	    File new_file = new File( newFileName );

	    if ( display_debug )
	    	Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - Location: " + newFileName);

	    if (new_file.exists()) {
	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File already exists, " + newFileName);

	    	return true;
	    }
	    else
	    {
		    Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File not present, " + newFileName);
	    	return false;
	    }	    
	}

	/**
	 * Relies on install_local and this_context as set by checkInstallSituation.
	 */
	public boolean check_for_no_media_marker_file()
	{
	    String newFileName = "";
	    File new_file;
	    
	    if ( install_local )
	    {
	    	newFileName = this_context.getFilesDir() + INSTALL_DIR + "/.nomedia";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - Internal SD: " + newFileName);
	    }
	    else
	    {
	    	newFileName = Environment.getExternalStorageDirectory() + INSTALL_DIR + "/.nomedia";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - External SD: " + newFileName);
	    }

	    if (new_file.exists()) {
	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File already exists, " + newFileName);

	    	return true;
	    }
	    else
	    {
		    Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File not present, " + newFileName);
	    	return false;
	    }

	}

	/**
	 * Written after a successful install; its presence is what is_app_installed_externally and
	 * is_app_installed_internally treat as an existing install.
	 */
	private void create_no_media_marker_file()
	{
	    String newFileName = "";
	    File new_file;
	    
	    if ( install_local )
	    {
	    	newFileName = this_context.getFilesDir() + INSTALL_DIR + "/.nomedia";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::create_no_media_marker_file() - Internal SD: " + newFileName);
	    }
	    else
	    {
	    	newFileName = Environment.getExternalStorageDirectory() + INSTALL_DIR + "/.nomedia";
	    	new_file = new File(newFileName);

	    	if ( display_debug )
		    	Log.i(APP_TAG, "installState::create_no_media_marker_file() - External SD: " + newFileName);	    	
	    }
	    
	    if (new_file.exists()) {
	    	if ( display_debug )
		    	Log.i(APP_TAG, "create_no_media_marker_file() - File already exists" + newFileName);
	    } else {
	    	try {
	    		
	    		new_file.createNewFile();
	    		
	    		if ( display_debug )
	    			Log.i(APP_TAG, "create_no_media_marker_file() - File Created" + newFileName);
	    		
	    		
	    	} catch (IOException e) {
	    		if ( display_debug )
	    			Log.i(APP_TAG, "create_no_media_marker_file() - File Creation Error" + newFileName);
	    	}
	    }
	}
	
	 /**
	  * Canonical paths resolve .. segments and symlinks before comparing. Adding the separator
	  * stops a sibling such as /fmh_data2 from matching /fmh_data. For example, an entry named
	  * ../x resolves to the parent folder's x and returns false.
	  */
	 private static boolean is_inside_directory( File base_directory, File target ) throws IOException {
		 String base_path = base_directory.getCanonicalPath();
		 String target_path = target.getCanonicalPath();
		 return target_path.equals(base_path) || target_path.startsWith(base_path + File.separator);
	 }

	 /**
	  * Unpacks the downloaded archive if flagged, then the bundled data.zip only if nothing has
	  * failed, then writes both markers. It returns false on any IOException, before the markers
	  * are written, leaving install_completed false.
	  */
	 public boolean attemptInstall() {

		 if ( display_debug )
			 Log.i(APP_TAG, "installState::attemptInstall() - Started");

		 String     install_location;

		 // Uses the same install_local decision as checkInstallSituation, so that call must come
		 // first.
		 if ( install_local )
			 install_location = this_context.getFilesDir() + INSTALL_DIR ;
		 else 
			 install_location = Environment.getExternalStorageDirectory() + INSTALL_DIR;

		 File create_directory_path = new File(install_location);		

		 // mkdirs creates any missing parent folders as well as the install folder itself.
		 if (!create_directory_path.exists()) {
			 create_directory_path.mkdirs();
		 } else
		 {
			 create_directory_path.delete();
		 }

		 if ( display_debug )
			 Log.i(APP_TAG, "installState::attemptInstall() - Install Location: " + install_location);

		 //
		 // Download installation (if required)
		 //
		 if ( get_unpack_download_required() )
		 {
			 try
			 {
				 if ( display_debug )
					 Log.i(APP_TAG, "installState::attemptInstall() - Unpacking downloaded data");

				 FileInputStream file_input_stream;
				 // The download is expected to sit already inside the install folder under the
				 // chosen archive name.
				 String          file_input_stream_string = install_location + "/" + download_file_string;
				 File            file_download = new File(file_input_stream_string);

				 file_input_stream = new FileInputStream(file_download);
				 ZipInputStream  unzip_stream = new ZipInputStream(file_input_stream);

				 ZipEntry        unzip_entry;

				 // ZipInputStream is read sequentially: after each getNextEntry, read returns only
				 // that entry's bytes until -1.
				 for (unzip_entry = unzip_stream.getNextEntry(); unzip_entry != null; unzip_entry = unzip_stream.getNextEntry()) {

					 // Any entry whose name contains .DS_Store anywhere is skipped, including
					 // files inside such a path.
					 if ( unzip_entry.getName().contains(".DS_Store") )
					 {
						 unzip_stream.closeEntry();

						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Skipping problematic .DS_Store files ...");
					 }
					 else
					 {
						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Extracting: " + unzip_entry.getName() + "...");

						 String  innerFile = install_location + File.separator + unzip_entry.getName();
						 File    innerFile_file = new File(innerFile);

						 // Checked before anything is created. An entry that resolves outside the
						 // folder throws, which ends the whole stage and sets unable_to_install.
						 if ( !is_inside_directory(new File(install_location), innerFile_file) )
							 throw new IOException("Zip entry outside install directory: " + unzip_entry.getName());

						 // Parents are made here because an archive may list a file before, or
						 // without, its folder entry.
						 if (!innerFile_file.getParentFile().exists()) {
							 if ( display_install_debug )
								 Log.i(APP_TAG, "installState::attemptInstall() - Making parent directories");

							 innerFile_file.getParentFile().mkdirs();
						 } 

						 // An existing directory entry is skipped with continue; the next
						 // getNextEntry closes the current entry. An existing file is deleted and
						 // then written again.
						 if ( innerFile_file.exists() )
						 {
							 if ( unzip_entry.isDirectory() )
							 {																		
								 if ( display_install_debug )
									 Log.i(APP_TAG, "installState::attemptInstall() - Directory already exists, not a crime in itself, skipping");
								 continue;
							 }

							 if ( display_install_debug )
								 Log.i(APP_TAG, "installState::attemptInstall() - Deleting existing instance of file");

							 innerFile_file.delete();
						 }

						 if ( unzip_entry.isDirectory() == false )
						 {															
							 FileOutputStream file   = new FileOutputStream(innerFile);
							 BufferedOutputStream    buffered_output_stream = new BufferedOutputStream(file,2048);
							 byte                    data[] = new byte[2048];
							 int                     bytesRead;

							 // Copies in 2048-byte chunks; -1 marks the end of the current entry,
							 // not of the archive.
							 while ((bytesRead = unzip_stream.read(data, 0, 2048)) != -1) {
								 buffered_output_stream.write(data, 0, bytesRead);
							 }

							 // Flushing and closing before the next entry gets the buffered bytes
							 // onto disk.
							 buffered_output_stream.flush();
							 buffered_output_stream.close();
						 } else
						 {
							 innerFile_file.mkdirs();
						 } 

						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Completed" );													
						 unzip_stream.closeEntry();
					 }
				 } // For Each Element

				 unzip_stream.close();

				 Log.i(APP_TAG, "installState::attemptInstall() - Skin data downloaded and installed completely");

			 } catch (IOException e) {
				 Log.i(APP_TAG, "installState::attemptInstall() - Exception occured: " + e.getMessage());

				 unable_to_install = true;
			 }
		 }

		 //
		 // Local skin install
		 //

		 if ( unable_to_install == false )
		 {
			 // Create known file for skin check
			 create_skin_check_file();

			 // The skin check file was created in the install folder just before this stage, so it
			 // exists even if data.zip later fails.
			 try
			 {
				 // data.zip is read from the app's bundled assets and follows the same per-entry
				 // rules as the download loop above.
				 ZipInputStream  unzip_stream = new ZipInputStream( 
						 this_context.getAssets().open("data.zip") );

				 ZipEntry unzip_entry;

				 for (unzip_entry = unzip_stream.getNextEntry(); unzip_entry != null; unzip_entry = unzip_stream.getNextEntry()) {

					 if ( unzip_entry.getName().contains(".DS_Store") )
					 {
						 unzip_stream.closeEntry();

						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Skipping problematic .DS_Store files ...");
					 }
					 else
					 {
						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Extracting: " + unzip_entry.getName() + "...");

						 String  innerFile = install_location + File.separator + unzip_entry.getName();
						 File    innerFile_file = new File(innerFile);

						 if ( !is_inside_directory(new File(install_location), innerFile_file) )
							 throw new IOException("Zip entry outside install directory: " + unzip_entry.getName());

						 if (!innerFile_file.getParentFile().exists()) {
							 if ( display_install_debug )
								 Log.i(APP_TAG, "installState::attemptInstall() - Making parent directories");

							 innerFile_file.getParentFile().mkdirs();
						 } 

						 if ( innerFile_file.exists() )
						 {
							 if ( unzip_entry.isDirectory() )
							 {																		
								 if ( display_install_debug )
									 Log.i(APP_TAG, "installState::attemptInstall() - Directory already exists, not a crime in itself, skipping");
								 continue;
							 }

							 if ( display_install_debug )
								 Log.i(APP_TAG, "installState::attemptInstall() - Deleting existing instance of file");

							 innerFile_file.delete();
						 }

						 if ( unzip_entry.isDirectory() == false )
						 {															
							 FileOutputStream file   = new FileOutputStream(innerFile);
							 BufferedOutputStream    buffered_output_stream = new BufferedOutputStream(file,2048);
							 byte                    data[] = new byte[2048];
							 int                     bytesRead;

							 while ((bytesRead = unzip_stream.read(data, 0, 2048)) != -1) {
								 buffered_output_stream.write(data, 0, bytesRead);
							 }

							 buffered_output_stream.flush();
							 buffered_output_stream.close();
						 } else
						 {
							 innerFile_file.mkdirs();
						 } 

						 if ( display_install_debug )
							 Log.i(APP_TAG, "installState::attemptInstall() - Completed" );													
						 unzip_stream.closeEntry();
					 }
				 } // For Each Element

				 unzip_stream.close();

				 Log.i(APP_TAG, "installState::attemptInstall() - Unzipping complete");

			 } catch (IOException e) {
				 Log.i(APP_TAG, "installState::attemptInstall() - Exception occured: " + e.getMessage());

				 unable_to_install = true;
			 }
		 }

		 // On failure, needs_install and unpack_download_required keep their values, so a retry
		 // repeats both stages.
		 if (unable_to_install) return false;

		 // The markers are written only after both stages succeed; is_app_installed_* look for
		 // them on the next check.
		 create_no_media_marker_file();
		 create_update_marker_file();
		 
		 // Update member variables
		 install_completed = true;
		 needs_install = false;
		 // Cleared so a later install does not unpack the same download again.
		 unpack_download_required = false;
		 
		 return true;
	 }
	 
	 /**
	  * The path is install_dir_location plus INSTALL_DIR, the same folder as
	  * install_base_dir_location. Both checkInstallSituation and set_download_file_strings must
	  * have run for it to name the right file.
	  */
	 public boolean is_skin_already_installed() {

		 File skin_check_file;
		 String skin_fullpath = install_dir_location + INSTALL_DIR + "/" + skin_check_file_string;
		 
		 skin_check_file = new File(skin_fullpath);

		 if (skin_check_file.exists())
		 {
			 Log.i(APP_TAG, "installState::is_skin_already_installed() - Skin already installed: " + skin_fullpath );
			 return true;
		 }
		 else
		 {
			 Log.i(APP_TAG, "installState::is_skin_already_installed() - Skin not installed: " + skin_fullpath );
			 return false;
		 }
	 }


		/**
		 * Create dummy file which marks that a skin has been installed.
		 */
	    public void create_skin_check_file()
		{

	    	// The path matches is_skin_already_installed. If the install folder does not exist
	    	// yet, createNewFile throws and the error is only logged.
	    	File skin_check_file;

	    	skin_check_file = new File(install_dir_location + INSTALL_DIR + "/" + skin_check_file_string);

		    if (skin_check_file.exists()) {
		    	if ( display_debug )
		    		Log.i(APP_TAG, "installState::create_skin_check_file() - File already exists (" + skin_check_file_string + ")");
		    } else {
		    	
		    	try {
		    		skin_check_file.createNewFile();		    		
		    		
		    		if ( display_debug )
		    			Log.i(APP_TAG, "installState::create_skin_check_file() - File Created (" + skin_check_file_string + ")");			    		
		    		
		    	} catch (IOException e) {   		
		    		
		    		if ( display_debug )
		    			Log.i(APP_TAG, "installState::create_skin_check_file() - File Creation Error unable to create " + skin_check_file_string );
		    	}
		    } 			
		}

		/**
		 * Check install directory to see if asset contents have already been installed,
		 * otherwise pick the download for the given screen size.
		 */
		public static boolean set_download_file_strings( int width, int height ) {

			File skin_check_file;

	    	// Returning false leaves the previous strings unchanged, because the existing marker
	    	// already shows this size class was installed.
	    	skin_check_file = new File(install_dir_location + INSTALL_DIR + "/" + skin_check_file_string);

		    if (skin_check_file.exists()) {

		    	// Skin already processed and there's no need for an update
		    	return false;
		    } 

		    // Classes are tested largest first, and both dimensions must pass. For example,
		    // 854x480 gets the second class, while a portrait 480x800 gets the third because its
		    // width is only 480. Anything smaller, such as 320x240, falls through to the same
		    // files as the third class.
		    if ( width >= 960 && height >= 640 ) {
				download_file_string = "retina.zip";
				skin_check_file_string = "retina_installed.txt";
				file_url = "http://downloads.publisher.example/footballmanager/fmh2012/android/1000004/retina.zip";
			} else if ( width >= 800 && height >= 480 ) {
				download_file_string = "wvga.zip";
				skin_check_file_string = "wvga_installed.txt";
				file_url = "http://downloads.publisher.example/footballmanager/fmh2012/android/1000004/wvga.zip";
			} else if( width >= 480 && height >= 320 ) {
				download_file_string = "sd.zip";
				skin_check_file_string = "sd_installed.txt";
				file_url = "http://downloads.publisher.example/footballmanager/fmh2012/android/1000005/hvga.zip";
			} else {
				Log.i(APP_TAG, "set_download_file_string() - Unsupported resolution, giving HVGA anyway");
				download_file_string = "sd.zip";
				skin_check_file_string = "sd_installed.txt";					
				file_url = "http://downloads.publisher.example/footballmanager/fmh2012/android/1000005/hvga.zip";
			}

			// True means the strings were just chosen and the marker for the previous choice was
			// absent.
			return true;
		}	
		
		 /**
		  * Internal installs always report true; external ones need the storage state to be
		  * exactly MEDIA_MOUNTED.
		  */
		 public boolean is_install_disk_awake() {
			
			 String state = Environment.getExternalStorageState();
			 
			 // An external install needs the external storage to be mounted
			 if ( !get_install_local() )
			 {
				 if ( !state.equals(Environment.MEDIA_MOUNTED) ) 
					 return false; 
			 }
			 
			 return true;			 
		 }

	}
