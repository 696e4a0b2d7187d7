package com.evsavo.fmhi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * View that shows the bitmap rendered by the native library, either scaled to the whole view or
 * placed at the native UI offset.
 */
public class PISDVIEW extends View
{
    private static final String APP_TAG = "EvsaVo";
	private Bitmap ui_bitmap = null;

	private int java_x_offset = 0;
	private int java_y_offset = 0;
	private int java_ui_height = 0;
	private int java_ui_width = 0;
	private int border_visible = 0;

	// The scaling ratios used when the bitmap is stretched to the view.
	private float x_ratio = 1.0f;
	private float y_ratio = 1.0f;

	private Paint paint = null;

	boolean display_debug = false;

    // The Activity
	main main_activity;

    public PISDVIEW( Context context, main activity ) 
    {
		super(context);

        // We always want to see the screen on in the game
        this.setKeepScreenOn( true );
        
        main_activity = activity;
    }

    /**
     * Bitmap.createBitmap rejects a zero width or height, so a bitmap is only allocated once the
     * native library reports a nonzero UI size.
     */
    protected void onFinishInflate()
    {
		super.onFinishInflate();

		java_ui_width = PISDLIB.PISDGetUIWidth();
		java_ui_height = PISDLIB.PISDGetUIHeight();
		
		if (java_ui_width != 0 && java_ui_height != 0)
		{
			java_x_offset = PISDLIB.PISDGetXOffset();
			java_y_offset = PISDLIB.PISDGetYOffset();
			border_visible = PISDLIB.PISDIsBorderVisible();

			if (display_debug)
			{
				Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - UI Width: " + java_ui_width + ", UI Height: " + java_ui_height );
				Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - UI Offset X: " + java_x_offset + ", UI Offset Y: " + java_y_offset);
			}

			// Release before creating 
			if (ui_bitmap != null)
			{
				// Recycling frees the old bitmap's pixel memory now instead of waiting for garbage
				// collection.
				ui_bitmap.recycle();
				ui_bitmap = null;
			}

			ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.ARGB_8888);
		}
		else
		{
			Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - NDK Library not initialised\n");
		}

		PISDLIB.PISDForceBlit();
    }

	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		if (display_debug)
		{
			Log.d(APP_TAG, "PISDVIEW::onSizeChanged() - Device Width: " + w + ", Device Height: " + h);
		}

		// currently we'll bitmap stretch for anything below 320x320.
		if ( h < 320 || w < 320 )
		{
			// Either side below 320 turns stretching on, e.g. a 240x400 view. Nothing here turns
			// it off again when the view grows.
			PISDLIB.PISDSSettretchBitmap();
			Log.d(APP_TAG, "PISDVIEW::onSizeChanged() - setting stretch bitmap to enable small screen device");
		}

		super.onSizeChanged(w, h, oldw, oldh);

		// Reset the UI Offset, the native library handles the coordinate transformation
		PISDLIB.PISDResetOffsets( w, h );

		// These are read after PISDResetOffsets so the cached values match the new view size.
		java_x_offset = PISDLIB.PISDGetXOffset();
		java_y_offset = PISDLIB.PISDGetYOffset();
		java_ui_width = PISDLIB.PISDGetUIWidth();
		java_ui_height = PISDLIB.PISDGetUIHeight();
		border_visible = PISDLIB.PISDIsBorderVisible();

		if (display_debug)
		{
			Log.i(APP_TAG, "PISDVIEW::onSizeChanged() - UI Width: " + java_ui_width + ", UI Height: " + java_ui_height );
			Log.i(APP_TAG, "PISDVIEW::onSizeChanged() - UI Offset X: " + java_x_offset + ", UI Offset Y: " + java_y_offset);
		}

		// Release before creating 
		if (ui_bitmap != null)
		{
			ui_bitmap.recycle();
			ui_bitmap = null;
		}

		if (java_ui_width != 0 && java_ui_height != 0)
			ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.ARGB_8888);

		// Workout the ratios on resize.
		x_ratio = (float) w / java_ui_width;
		// Example: a 240x400 view with a 320x480 UI gives x_ratio 0.75 and y_ratio about 0.833.
		// The ratios are applied only in stretch mode.
		y_ratio = (float) h / java_ui_height;
		
		if (paint == null)
		{
			paint = new Paint();
		}

		// After re-sizing force a blit
		PISDLIB.PISDForceBlit();
	}

    /**
     * Every drawn frame calls invalidate(), so drawing repeats continuously and the native
     * purchase and exit flags below are polled once per frame. While ui_bitmap is null, no new
     * frame is requested from here.
     */
    protected void onDraw(Canvas canvas) 
    {
		if (ui_bitmap != null)
		{
			// Call the PISD library Draw command, this will get it to update the bitmap so it can be displayed here.
			PISDLIB.PISDDrawFrame( ui_bitmap );
	
			//check for a scale to fit device screen request
			if ( PISDLIB.PISDStretchBitmap() != 0)
			{
				// scaling draw
				canvas.scale(x_ratio, y_ratio);
				canvas.drawBitmap(ui_bitmap, 0, 0, null);
			}
			else
			{
				//on screen draw at the UI offset
				canvas.drawBitmap(ui_bitmap, java_x_offset, java_y_offset, null);
			}

			// Invalidate our view
			invalidate();
		}
		else
		{
			Log.d(APP_TAG, "PISDVIEW::onDraw() - Doing nothing");
		}

		// Trigger buy check here
		if ( PISDLIB.PISDGetPurchasePendingId() != -1 )
		{
			// Only one of the three requests is handled per frame, with purchase first. The other
			// two wait for a later frame.
			Log.d(APP_TAG, "PISDVIEW::onDraw() - attempting to display PurchaseUI" );
			main_activity.displayPurchaseUI();

			// The flag is cleared after the purchase UI is shown, so the UI is not opened again on
			// the next frame.
			PISDLIB.PISDClearItemPurchasePending();

		}
		else if ( PISDLIB.PISDIsExitRequested() == 1 )
		{
			main_activity.finish();
		}
		else if ( PISDLIB.PISDNeedsPurchaseRefresh() == 1 )
		{
			Log.d(APP_TAG, "PISDVIEW::onDraw() - attempting to refresh purchases" );
			main_activity.requestTransactionRefresh();
			PISDLIB.PISDClearRefreshPurchases();
		}
	}
}
