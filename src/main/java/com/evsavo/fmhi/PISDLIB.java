/*
 * Declares the Java entry points into the native "pisdlib" library. The library draws game frames
 * into a Java Bitmap, receives touch, lifecycle and device information, and exposes request flags
 * that Java polls. The query methods return int flags that callers compare against 0 or 1. The
 * matching Clear methods reset a flag once Java has acted on it, and PISDGetPurchasePendingId
 * returns -1 when no purchase is pending.
 */
package com.evsavo.fmhi;

import android.graphics.Bitmap;

public class PISDLIB 
{
	static 
	{
		// This runs once, when the class is first initialised, so the library is loaded before any
		// native method can be called; if the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError.
		System.loadLibrary( "pisdlib" );
	}

	public static native void PISDDrawFrame( Bitmap frame );

	public static native void PISDTouchDown ( int x, int y );
	public static native void PISDTouchMove ( int x, int y );
	public static native void PISDTouchUp ( int x, int y );
	public static native void PISDAndroidBackButtonPressed();

	public static native void PISDPause();
	public static native void PISDResume();
    public static native void PISDInitialise( int width, int height );
    public static native void PISDSetupDir( String files_dir );

    public static native int PISDHasStartupErrorOccurred();

    public static native int PISDGetXOffset();	
    public static native int PISDGetYOffset();	
    public static native int PISDGetDisplayWidth();	
    public static native int PISDGetDisplayHeight();	
    public static native int PISDGetUIWidth();	
    public static native int PISDGetUIHeight();	
    public static native void PISDResetOffsets( int width, int height );
    public static native int PISDIsBorderVisible();
    public static native int PISDIsSoundEnabled();

    public static native void PISDForceBlit();

    public static native void PISDSetSecureId( long secure_id );
    public static native void PISDSetBatteryLevel( int battery_level );
    public static native int PISDSetAsTablet();

    public static native void PISDSSettretchBitmap();
	public static native int PISDStretchBitmap();

    public static native void PISDSetAndroidVersion( int android_version );
    public static native void PISDSetAndroidLanguage( String language );

    public static native void PISDSetPurchasingAvailable( long available );

    public static native void PISDClearExitRequested();
    public static native int PISDIsExitRequested();

    public static native void PISDAddPurchasedItem( int item_id );
    public static native int PISDGetPurchasePendingId();
    public static native void PISDClearItemPurchasePending();
    public static native int PISDIsAttemptItemPurchasePending();
    public static native int PISDNeedsPurchaseRefresh();
    public static native void PISDClearRefreshPurchases();
    public static native void PISDClearPurchaseList();
}
