/*
 * Full-screen pattern lock. onCreate inflates the layout, puts it on screen as a system alert
 * window next to a zero-size overlay view, then sets up the background image, date, call listener
 * and an optional banner ad. Each finished drawing reaches onPatternDetected, which compares it
 * cell by cell with the pattern in PatternStore; a match clears the locked flag and closes the
 * screen, a mismatch shows an error. finish also runs onDestroy, which removes both windows and
 * stops the call listener. Home and Back key events are swallowed.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.green.banana.app.lockscreenfull.LockPatternView.DisplayMode;
import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;
import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class UnlockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    private TextView resultText;
    private LockPatternView patternView;
    private int failCount = 0;

    public WindowManager windowManager;
    public RelativeLayout rootLayout;
    private TextView dateText;
    private SharedPreferences prefs; 
    private View dummyView, contentView;
    private CallStateListener callStateListener;
    /**
     * Passed to getSharedPreferences so the settings file is private to this app.
     */
    int prefsMode = Activity.MODE_PRIVATE;
    AdView adView;

    /**
     * Index 0 keeps its default 0 and the loop fills the rest, so the array holds 0 through 9 with
     * each slot equal to its index.
     */
    public static final int[] patternIndexes = new int[10];
    static{
        for (int i = 1; i < patternIndexes.length; i++) {
            patternIndexes[i] = i;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        dummyView = new View(this);
        
        rootLayout = new RelativeLayout(getBaseContext());
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with rootLayout as the root attaches the layout and returns rootLayout itself,
        // so contentView and rootLayout are the same view; onDestroy removes the window through
        // rootLayout for that reason.
        contentView = mInflater.inflate(R.layout.activity_unlock_pattern, rootLayout);
        
        patternView = (LockPatternView) contentView.findViewById(R.id.pattern);
        
        resultText = (TextView) contentView.findViewById(R.id.result);
        patternView.setOnPatternListener(this);
        patternView.setVisibility(View.VISIBLE);
        // onPatternStart uses resultText and patternView, so both must be assigned before this call.
        onPatternStart();
        
        // Lets this activity's own window dismiss a non-secure keyguard when shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        backgroundView = (ImageView)contentView.findViewById(R.id.img_unlock);
        // Flags are chosen by API level: low profile on 11 to 13, hidden navigation on 14 to 18,
        // and immersive sticky added from 19.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
       if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && currentapiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	try
        	{
        		contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        	} 
        	catch (Exception e) 
        	{
				e.printStackTrace();
			}
        }
        else if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) 
        {
        	try
        	{
        		contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        	} 
        	catch (Exception e) 
        	{
				e.printStackTrace();
			}
        } else if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Zero by zero, not focusable and not touch-modal, so this window takes no input; it
        // carries the sensor-portrait orientation request set below.
        LayoutParams localLayoutParams = new LayoutParams(0, 0,WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
	        
	        // Only API level 23 exactly swaps the window type to TYPE_TOAST; every other level
	        // keeps TYPE_SYSTEM_OVERLAY.
	        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
	        	try{
		        	localLayoutParams = new LayoutParams(0, 0,WindowManager.LayoutParams.TYPE_TOAST,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		        }catch (Exception e) {
					e.printStackTrace();
				}
                
	        }
	        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	        try{
	        	// If adding fails, the view is removed and added once more, which recovers when it
	        	// is still attached from an earlier run; a second failure is only logged.
	        	windowManager.addView(dummyView, localLayoutParams);
	        }catch(Exception ex){
	        	try{
		        	windowManager.removeView(dummyView);
		        	windowManager.addView(dummyView, localLayoutParams);
		        }catch (Exception e) {
					e.printStackTrace();
				}
	        	ex.printStackTrace();
	        }
	        
	        // The lock content fills the screen as a system alert window that reports outside
	        // touches and does not keep all touches to itself.
	        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
	        try{
	        	windowManager.addView(contentView, lp2);
	        }catch(Exception ex){
	        	try{
		        	windowManager.removeView(contentView);
		        	windowManager.addView(contentView, lp2);
		        }catch (Exception e) {
					e.printStackTrace();
				}
	        	ex.printStackTrace();
	        }
	        
	        prefs = getSharedPreferences(MainPreferenceActivity.preferencesName, prefsMode);

	        // Both keys default to empty and exactly one non-empty value picks the source. E.g.
	        // imagebackground "a.jpg" with no device image loads assets/imagebackground/a.jpg,
	        // while both set or both empty keep the layout's own image.
	        String imagebackground = prefs.getString("imagebackground", "");
	        String deviceimagebackground = prefs.getString("deviceimagebackground", "");

	        if (!imagebackground.equals("") && deviceimagebackground.equalsIgnoreCase("")) {
	            try {
	                try {
	                    InputStream ims = getAssets().open("imagebackground/" + imagebackground);
	                    Drawable d = Drawable.createFromStream(ims, null);
	                    ims.close();
	                    backgroundView.setImageDrawable(d);
	                } catch (OutOfMemoryError e) {
	                    // On running out of memory the background is skipped and garbage
	                    // collection is requested, so the lock screen still opens.
	                    System.gc();

	                    e.printStackTrace();
	                }
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	        } else if (!deviceimagebackground.equalsIgnoreCase("") && imagebackground.equals("")) {
	            try {
	                try {
	                    // The stored string is Base64 image data; decodeByteArray returns null for
	                    // bytes that are not an image.
	                    byte[] decodedString = Base64.decode(deviceimagebackground, Base64.DEFAULT);
	                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	                    BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), decodedBitmap);
	                    backgroundView.setImageDrawable(backgroundDrawable);

	                } catch (OutOfMemoryError e) {
	                    System.gc();

	                    e.printStackTrace();
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	        }
	        
	        // Any touch on the background makes the pattern grid visible; returning false lets the
	        // touch go on to other handlers.
	        backgroundView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					patternView.setVisibility(View.VISIBLE);
					
					return false;
				}
			});
	        
	        dateText = (TextView) contentView.findViewById(R.id.datetime);
	        Calendar now = Calendar.getInstance();
	        // The fixed US locale keeps day and month names in English whatever the device
	        // language.
	        SimpleDateFormat dateFormat = new SimpleDateFormat(
	                "EEE, yyyy MMM dd", Locale.US);
	        String strDate = dateFormat.format(now.getTime());
	        dateText.setText(strDate);
	        
	        /* Incoming call listener */
	        callStateListener = new CallStateListener(this);
	        TelephonyManager telephonyManager = (TelephonyManager) this
	                .getSystemService(Context.TELEPHONY_SERVICE);
	        // Registered with this activity, so a ringing or answered call finishes the lock
	        // screen. onDestroy unregisters it.
	        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        
	        try {
				// Sits in the same try as the ad setup, so an exception here also skips the
				// banner.
				LockStateHelper.setLocked(UnlockPatternActivity.this, true);
				// Masking keeps only the screen size bits; every size except SMALL falls to the
				// default branch and may show a banner.
				int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				switch (screenSize) {
				default:
					if (AppSelfLib.isEnableBannerAds(UnlockPatternActivity.this, UnlockPatternActivity.class.getName(), "2015-10-03T09:27:37Z", 7)) {
						
						adView = (AdView) contentView.findViewById(R.id.adView);
						
						adView.setVisibility(View.VISIBLE);
						
						adView.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								adView.setVisibility(View.VISIBLE);
								super.onAdLoaded();
								
							}
						});

						AdRequest adRequest = new AdRequest.Builder().build();
						adView.loadAd(adRequest);

						// AdView holds a single listener, so this replaces the onAdLoaded one
						// above; leaving the app through the ad then destroys and hides the
						// banner.
						adView.setAdListener(new AdListener() {
							@Override
							public void onAdLeftApplication() {
								if (adView != null) {
									adView.destroy();
									if (adView != null)
										adView.setVisibility(View.GONE);

								}

							}
						});
					}
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:

					break;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    }

    @Override
    public void onResume() {
    	if (adView != null) adView.resume();
    	// The flag is true while this screen is in front and reset in onPause.
    	MainPreferenceActivity.settingsChanged = true;
        // Starts LockScreenService on every resume; for a service already running this just
        // delivers another start request.
        startService(new Intent(UnlockPatternActivity.this,LockScreenService.class));
        super.onResume();
    }

    @Override
    public void onDestroy() {
    	// Can run several times per instance, because finish calls it and onPatternDetected calls
    	// it again; each window removal has its own try so an already removed view is only logged.
    	if(adView != null) adView.destroy();
    	
		try{
			if(rootLayout != null && windowManager != null)windowManager.removeView(rootLayout);
    	}catch (Exception e) {
    		try {
    			e.printStackTrace();
    		} catch (Exception e2) {
    			e2.printStackTrace();
    		}
    		
		}
		try{
			if(dummyView != null && windowManager != null)windowManager.removeView(dummyView);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// LISTEN_NONE stops the call updates registered in onCreate.
		if(callStateListener != null)((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    	
		try{
			if(rootLayout != null)rootLayout.removeAllViews();
    	}catch (Exception e) {
    		try {
    			e.printStackTrace();
    		} catch (Exception e2) {
    			e2.printStackTrace();
    		}
    	}
		
		super.onDestroy();
    }
    
    @Override
	protected void onPause() {
    	MainPreferenceActivity.settingsChanged = false;
    	
		if (adView != null) adView.pause();
		// Zero animation resources make the screen leave with no transition.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
    public void finish() {
    	// Teardown also runs directly here, so both windows are removed at once instead of waiting
    	// for the system to call onDestroy.
    	super.finish();
    	onDestroy();
    }

    @Override
    public final void onPatternDetected(List<PatternCell> pattern) {
        List<PatternCell> savedPattern = loadSavedPattern(getApplicationContext());
        if (savedPattern != null) {
            boolean isCorrect;
            // Lengths must match before cells are compared in order. E.g. saved (0,0),(0,1),(1,1)
            // against drawn (0,0),(0,1),(1,2) passes two cells and fails at index 2, while a drawn
            // list of length 2 fails without any comparison.
            if (pattern.size() == savedPattern.size()) {
                isCorrect = true;
                for (int i = 0; i < savedPattern.size(); i++) {
                    final PatternCell savedCell = savedPattern.get(i);
                    final PatternCell drawnCell = pattern.get(i);
                    final int savedRow = savedCell.getRow();
                    final int savedColumn = savedCell.getColumn();
                    final int drawnRow = drawnCell.getRow();
                    final int drawnColumn = drawnCell.getColumn();

                    if (savedRow == drawnRow && savedColumn == drawnColumn)
                        continue;

                    isCorrect = false;
                    break;
                }
            } else
                isCorrect = false;
            if (isCorrect) {
                patternView.setDisplayMode(DisplayMode.YELLOW);
                // Clears the locked flag set in onCreate before the screen closes.
                LockStateHelper.setLocked(this, false);
                finish();
                onDestroy();
            } else {
                patternView.setDisplayMode(DisplayMode.RED);
                resultText.setText(R.string.error_password);

                failCount++;
            }
        } else {
        	// With no saved pattern the screen closes without checking; unlike a match, the locked
        	// flag set in onCreate is left as it is.
        	finish();
        	onDestroy();
        }
    }

    @Override
    public final void onPatternCleared() {
        resultText.setText("");
    }

    @Override
    public final void onPatternCellAdded(List<PatternCell> pattern) {

    }

    @Override
    public final void onPatternStart() {
        resultText.setText("");
        // Each new drawing starts in RED mode; only a match switches it to YELLOW.
        patternView.setDisplayMode(DisplayMode.RED);
    }

    private static List<PatternCell> loadSavedPattern(final Context context) {
        // PatternStore is opened with fileKey and the entry valueKey is read as a SavedPattern; a
        // null result or a null list both give null, which onPatternDetected treats as no saved
        // pattern.
        final SavedPattern pattern = PatternStore.get(context, PreferenceKeys.fileKey).get(PreferenceKeys.valueKey, SavedPattern.class);
        return pattern == null ? null : pattern.pattern;
    }
    private ImageView backgroundView;

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("onpause", "ok");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home and Back are consumed on both press and release; every other key goes to the
        // default handling.
        boolean handled = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = true;
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    handled = true;
                    event.isCanceled();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = true;
                    event.isCanceled();
                    break;
                default:
                    break;
            }
        }

        return handled || super.dispatchKeyEvent(event);

    }
}
