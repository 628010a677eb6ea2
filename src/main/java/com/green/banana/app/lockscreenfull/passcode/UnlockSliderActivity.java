/*
 * Shows a slide-to-unlock lock screen by adding its inflated layout straight to the WindowManager
 * as a full-screen system alert window, rather than through setContentView, after first adding a
 * zero-size overlay view. onCreate loads the background from either an asset named in shared
 * preferences or a Base64 image stored there. It also sets the clock font and date text, starts
 * listening for call state, marks the lock state as locked and may load a banner ad. When the
 * slider reports an unlock, onUnlock clears the locked flag and finishes, and onDestroy takes both
 * windows off the screen and stops call-state listening. onResume sets the shared
 * MainPreferenceActivity.settingsChanged flag to true and onPause sets it back to false.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.green.banana.app.lockscreenfull.CallStateListener;
import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.MainPreferenceActivity;
import com.green.banana.app.lockscreenfull.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class UnlockSliderActivity extends Activity implements SlideToUnlock.OnUnlockListener {
	private SharedPreferences sharedPreferences;
	private int preferencesMode = Activity.MODE_PRIVATE;
	AdView adView;
	private WindowManager wm;
	private RelativeLayout rootLayout;
	private View contentView;
	/**
	 * Zero-size overlay window added before the content window and removed again in onDestroy.
	 */
	private View blockerView;
	private SlideToUnlock mySlider;
    private DigitalClock digitalClock;
	private TextView dateTimeView;
	private CallStateListener phoneListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(getBaseContext());
		blockerView= new View(this);
		LayoutInflater inflater = (LayoutInflater)(this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflating with a root attaches the layout to rootLayout and returns that root, so
        // contentView and rootLayout are the same object; this is why onDestroy removes rootLayout
        // to take the content window away.
        contentView = inflater.inflate(R.layout.activity_unlock_slider, rootLayout);
    	// KitKat and later also get immersive sticky.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			try{
				// API 11 to 13 only get the dimmed low-profile bars.
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			try{
				// API 14 to 18 hide navigation and lay out under the bars, but without immersive
				// mode the navigation bar comes back on the first touch.
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			try{
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
    	// Zero-size overlay that is not focusable and not touch modal, so it takes no input
    	// itself; on Android 6.0 alone it is rebuilt below as a toast-type window.
    	LayoutParams popupParams = new LayoutParams(0,0,WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_LAYOUT_NO_LIMITS|LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.TRANSLUCENT);
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
		{
			try
			{
				popupParams = new LayoutParams(0,0,WindowManager.LayoutParams.TYPE_TOAST,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_LAYOUT_NO_LIMITS|LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.TRANSLUCENT);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    	
        popupParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    	wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);	
    	try{
			// If adding fails, for example because the view is already attached, it is removed and
			// added once more; a second failure only prints a stack trace.
			wm.addView(blockerView, popupParams);
		}catch(Exception ex){
			try{
				wm.removeView(blockerView);
				wm.addView(blockerView, popupParams);
			}catch(Exception ex1){
				ex1.printStackTrace();
			}
			ex.printStackTrace();
		}    	
    	
        // Full-screen system alert window holding the lock UI; FLAG_NOT_TOUCH_MODAL lets touches
        // outside its bounds go to windows behind it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        		LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,PixelFormat.TRANSLUCENT);        	
    	try{
    		wm.addView(contentView, params);    	   		
    	}catch(Exception ex){
			try{
				wm.removeView(contentView);
				wm.addView(contentView, params);    		    			
			}catch(Exception ex1){
				ex1.printStackTrace();
			}
			ex.printStackTrace();
    	}
        
    	ImageView unlockScreen = (ImageView) contentView.findViewById(R.id.img_unlock);
    	sharedPreferences = getSharedPreferences(MainPreferenceActivity.preferencesName, preferencesMode);
        // Both keys default to an empty string, which means no background of that kind is set.
        String imageBackground = sharedPreferences.getString("imagebackground", "");
        String encodedDeviceImageBackground = sharedPreferences.getString("deviceimagebackground", "");
        // The asset background is used only when an asset name is set and no device image is
        // stored, and the stored image only in the opposite case; when both or neither are set,
        // the image view keeps its layout default.
        if (!imageBackground.equals("")  && encodedDeviceImageBackground.equalsIgnoreCase("")){
			try{
				try{
					InputStream open = getAssets().open("imagebackground/"+imageBackground);
					Drawable d = Drawable.createFromStream(open, null);
					open.close();
					
					unlockScreen.setImageDrawable(d);
				}catch(OutOfMemoryError e){
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
					// the image view is then left unchanged.
					System.gc();
					e.printStackTrace();
				}
		    }catch(Exception e){
				e.printStackTrace();
			}
		}
        else if (!encodedDeviceImageBackground.equalsIgnoreCase("")  && imageBackground.equals("")){
			try{
				try{
					// The stored string is decoded from Base64 back to raw image bytes before
					// BitmapFactory builds the bitmap.
					byte[] image = Base64.decode(encodedDeviceImageBackground, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					
					Drawable d = new BitmapDrawable(getResources(), bitmap);
					
					unlockScreen.setImageDrawable(d);
				}catch(OutOfMemoryError e){
					System.gc();
					e.printStackTrace();
				}
		    }catch(Exception e){
				e.printStackTrace();
			}
		}
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Both API branches apply the same flags: low profile on the passcode image and hidden
			// navigation on the activity's own window, which sits beneath the added content
			// window.
			contentView.findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			contentView.findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
        digitalClock = (DigitalClock) contentView.findViewById(R.id.digitalClock);
        // createFromAsset throws when the font asset is missing, which would end onCreate here
        // before the slider listener is set.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/abc.ttf");
        digitalClock.setTypeface(mFont);
        mySlider = (SlideToUnlock) contentView.findViewById(R.id.slidetounlock);
        mySlider.setOnUnlockListener(this);
        this.dateTimeView = (TextView)contentView.findViewById(R.id.datetime);
        // The text reads year/month/day, a comma, then the weekday name in the default locale; it
        // is computed once and not refreshed while the screen stays up.
        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	    String date = sdf.format(new Date());
	    this.dateTimeView.setText(date+", "+day);	      
		// Registered here and unregistered with LISTEN_NONE in onDestroy.
		phoneListener = new CallStateListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);  
		
		// banner ads are shown on every screen size except small
        try {  
        	// Set before the ad code, inside the same try, so later ad failures do not stop the
        	// locked flag from being recorded.
        	LockStateHelper.setLocked(this, true);
        	// Masking screenLayout keeps only the size bucket (small, normal, large or xlarge);
        	// only small skips ads.
        	int size = getResources().getConfiguration().screenLayout &
        	        Configuration.SCREENLAYOUT_SIZE_MASK;

        	switch(size) {
        	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
        	    	break;
        	    default:
    	    		if(AppSelfLib.isEnableBannerAds(this, UnlockSliderActivity.class.getName(), "2015-10-03T09:27:37Z",5)){
        		    	adView = (AdView)this.contentView.findViewById(R.id.adView);
        			    adView.setVisibility(View.VISIBLE);
        		    	adView.setAdListener(new AdListener(){
        		    	    public void onAdLoaded() {
        		    	    	adView.setVisibility(View.VISIBLE);
        		    	        super.onAdLoaded();
        		    	    }
        		    	});
        			    AdRequest adRequest = new AdRequest.Builder()
        			            .build();
        			    adView.loadAd(adRequest);	
        			    // setAdListener replaces the listener set above; with this one, when an ad
        			    // click leaves the app the ad is destroyed and hidden.
        			    adView.setAdListener(new AdListener() {             
        			        @Override
        			        public void onAdLeftApplication() {
        			        	if(adView != null){
        			                adView.destroy();
        			                if(adView != null){
        			            		adView.setVisibility(View.GONE);
        			                }        			            		
        			        	}
        			        }
        			    });
        	    	}
        	    	break;
        }}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		// Pauses ad refresh while hidden and clears the settingsChanged flag that onResume sets.
		if (adView != null){
			adView.pause();
		}
		MainPreferenceActivity.settingsChanged = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null){
			adView.destroy();
		}		
		// Removing rootLayout and blockerView takes the windows added in onCreate off the screen.
		// Each removal has its own catch so that a failure still lets the rest and super run.
		try{
			// Each removal needs the WindowManager taken in onCreate; if onCreate failed before
			// that, wm is null and removal is skipped.
			if(rootLayout!=null && wm!=null){
				try {
					wm.removeView(rootLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(blockerView!=null && wm!=null){
				try {
					wm.removeView(blockerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(rootLayout!=null){
				// Detaches the inflated children from the root that was just removed.
				rootLayout.removeAllViews();
			}
			if(phoneListener!=null){
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		MainPreferenceActivity.settingsChanged = true;
		// Restarted on every resume; startService on a running service delivers a new start
		// command rather than a second instance.
		startService(new Intent(this,LockScreenService.class));
		if (adView != null){
			adView.resume();
		}
		super.onResume();
	}	
	
	@Override
	public final void onUnlock(){
		// The locked flag is cleared before finishing so the state helper already reads unlocked
		// when the screen goes away.
		LockStateHelper.setLocked(this, false);
		finish();
		finish();
		// Calling onDestroy directly takes the windows off at once; when the framework calls it
		// again later, the repeated removeView calls throw and are caught by their own catch
		// blocks.
		onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Home, back and menu are consumed so they do not leave the screen; every other key goes
	    // to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_HOME) {
	        Log.d("HOME", "ok");
	        return true;
	    }
	    else if(keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.d("BACK", "ok");
	        return true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_MENU) {
	        Log.d("MENU", "ok");
	        return true;
	    } 
	    else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
