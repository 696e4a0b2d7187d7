package com.evsavo.fmhi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen that shows the legal layout and then hands over to main.
 */
public class splashLegal extends Activity {
    /**
     * Display time in milliseconds.
     */
    private final int SPLASH_LEGAL_DISPLAY_LENGTH = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashlegal);
        
       // Show the legal screen briefly, then move on to the main activity
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                    /* Create an Intent that will start the Main-Activity. */
                Intent mainIntent = new Intent(splashLegal.this,main.class);
                splashLegal.this.startActivity(mainIntent);
                splashLegal.this.finish();
            }
        }, SPLASH_LEGAL_DISPLAY_LENGTH);
    }
    
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	} 
}
