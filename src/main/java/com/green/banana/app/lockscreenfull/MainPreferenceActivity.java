/*
 * Runs the lock-screen settings: it reads the lock type and password from the named preferences
 * file and the saved pattern from PatternStore, and uses them to decide whether turning the lock
 * on may go ahead or must first send the user to create a password or pattern. The service_enabled
 * toggle is watched through a listener on the default shared preferences. The lock-type dialog
 * resets both stored secrets, and a picked device image is saved as a URI string or Base64 text.
 * onAttach must set activity before onCreateView, which wires every preference, runs
 * refreshPreferences and adds a banner ad that shows once one loads.
 */
package com.green.banana.app.lockscreenfull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.green.banana.app.lockscreenfull.gallery.GalleryBackground;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeChange;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeNew;

import java.io.InputStream;
import java.util.List;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

@SuppressLint("NewApi")
public class MainPreferenceActivity extends PreferenceFragment{
	   
	/**
	 * Static, so the listener and refreshPreferences always reach the checkbox of the most
	 * recently created view.
	 */
	private static CheckBoxPreference serviceEnabledPref;
	Preference backgroundPref;
	Preference newAppPref;
	Preference deviceBackgroundPref;
	Preference typeLockPref;
	Preference aboutPref;
	Preference buttonPref;
	Activity activity;
	/**
	 * Name of the private file that holds the lock type, password and background entries; it is
	 * separate from the default preferences.
	 */
	public static String preferencesName = "com.amapps.mobile.lockscreen_preferences";
	/**
	 * Key of the lock type, stored as a digit string; a missing value is read as "1".
	 */
	public static String lockTypeKey = "com.amapps.mobile.lockscreen_type"; 
	public static boolean settingsChanged = false;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;	
	AdView adView;	

	/**
	 * The key's value is read from the callback's store, while lockType and password come from the
	 * named file in the field, so both must be loaded.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			String password = MainPreferenceActivity.this.prefs.getString("password", "");
			if (key.equals("service_enabled")) {
				String lockType = MainPreferenceActivity.this.prefs.getString(MainPreferenceActivity.lockTypeKey, "1");
				if (prefs.getBoolean(key, false)) {
					// Types 3, 4, 6 and 7 need no stored secret, so turning the lock on takes
					// effect at once.
					if (lockType.equals("3") || lockType.equals("4") || lockType.equals("6") || lockType.equals("7")) {
						serviceEnabledPref.setIcon(R.drawable.lock);
						MainPreferenceActivity.this.onLockEnabled();
					} else if (lockType.equals("2")) {
						if (password != "") {
							serviceEnabledPref.setIcon(R.drawable.lock);
							MainPreferenceActivity.this.onLockEnabled();
						} else {
							Intent in = new Intent(activity,ActivityPassCodeNew.class);
							activity.startActivity(in);
							Log.d("serviceEnabledListener", "0");
						}
					} else {
						// Every other type, including the default "1", needs a saved pattern;
						// without one the pattern editor opens.
						List<LockPatternView.PatternCell> savedPattern = loadSavedPattern(activity.getApplicationContext());
						if (savedPattern != null) {
							serviceEnabledPref.setIcon(R.drawable.lock);
							MainPreferenceActivity.this.onLockEnabled();
						} else {
							Intent intent = new Intent(activity, LockScreenEditActivity.class);
							activity.startActivity(intent);
						}
					}
				} else {
					// Turning the checkbox off sets the unlocked icon and calls onLockDisabled,
					// whatever the lock type.
					serviceEnabledPref.setIcon(R.drawable.unlock);
					MainPreferenceActivity.this.onLockDisabled();
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
    	// Removing the listener first stops a recreated view from registering it twice.
    	try {
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// prefs and editor must be set before refreshPreferences and the click listeners, which
		// all read them.
		prefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(prefChangeListener);
		buttonPref =  findPreference("button");
		backgroundPref = findPreference("background");		
		newAppPref = findPreference("newapp");
		deviceBackgroundPref = findPreference("devicebackground");
		typeLockPref = findPreference("typelock");
		aboutPref = findPreference("about");
		// Assumes the preference XML defines "service_enabled" as a CheckBoxPreference; any other
		// type fails this cast.
		serviceEnabledPref = (CheckBoxPreference)findPreference("service_enabled");
		refreshPreferences();
		// An already checked toggle starts the service again each time the view is built.
		if (serviceEnabledPref.isChecked()) {
			onLockEnabled();
		}
		
		typeLockPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final String[] option = { getString(R.string.type_lock_pattern),
						getString(R.string.type_lock_password),
						getString(R.string.type_lock_slider) };
				final Integer[] image = { R.drawable.icon_pattern,
						R.drawable.icon_password, R.drawable.icon_slider };
				IconArrayAdapter adapter = new IconArrayAdapter(activity, option,
						image);
				new AlertDialog.Builder(activity).setTitle(getString(R.string.type_lock_choose))
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,int which) {
								String value = prefs.getString(MainPreferenceActivity.lockTypeKey, "1");
								// The list position becomes the type code: the first entry gives
								// "1", the second "2", the third "3".
								String newValue = String.valueOf(which + 1);
								// Choosing the current type changes nothing, so its secrets are
								// kept.
								if(value != null && !value.equals(newValue)){
									editor = prefs.edit();
									editor.putString(MainPreferenceActivity.lockTypeKey,newValue);
									// Writing null drops the password key, and the next line drops
									// the saved pattern, so no secret of the old type survives.
									editor.putString("password", null);
									editor.commit();	
									PatternStore.get(activity, PreferenceKeys.fileKey).remove(PreferenceKeys.valueKey);
									// The new type's setup screen opens straight away; the
									// change-secret button is shown for password and pattern types
									// and hidden otherwise.
									if(newValue.equals("2")){
										Intent intent = new Intent(activity, ActivityPassCodeNew.class);
										activity.startActivity(intent);
										PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
										prefCategory.addPreference(buttonPref);
									}else if(newValue.equals("1") || newValue.equals("8")){
										Intent intent = new Intent(activity, LockScreenEditActivity.class);
										activity.startActivity(intent);
										PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
										prefCategory.addPreference(buttonPref);
									}else{
										PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
										prefCategory.removePreference(buttonPref);
									}
								}
							}
						}).show();
				return true;
			}
		});
		// Changes the current secret: it does nothing for types 3, 4, 6 and 7, and otherwise opens
		// the change screen when a secret exists or the creation screen when none does.
		buttonPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String lockType = prefs.getString(MainPreferenceActivity.lockTypeKey, "1");
				if(lockType.equals("3") || lockType.equals("4") || lockType.equals("6") || lockType.equals("7") ){
				}else if(lockType.equals("2")){
					String password = prefs.getString("password", null);
					if (password != null) {
						Intent in = new Intent(activity, ActivityPassCodeChange.class);
						activity.startActivity(in);
					} else {
						Intent in = new Intent(activity,ActivityPassCodeNew.class);
						activity.startActivity(in);
						Log.d("button", "0");
					}
				}else{
					// An existing pattern sends the user to LockOldPasswordActivity rather than
					// straight to the editor.
					List<LockPatternView.PatternCell> savedPattern = loadSavedPattern(activity.getApplicationContext());
					if (savedPattern != null) {
						Intent in = new Intent(activity,LockOldPasswordActivity.class);
						activity.startActivity(in);
					} else {
						Intent intent = new Intent(activity, LockScreenEditActivity.class);
						activity.startActivity(intent);
					}
				}
				return true;
			}
		});
		
		backgroundPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(activity, GalleryBackground.class);
				startActivity(intent);
				// Returning false leaves the click open to the preference's default handling.
				return false;
			}
		});
		deviceBackgroundPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean result = true;
				if (activity != null) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 1 is the one onActivityResult checks; the fragment's own method
					// routes the result back to this fragment.
					startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
					result = false;
				} 
				return  result;
			}
		});
		newAppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppSelfLib.openGooglePlayNewApp(activity);
				return false;
			}
		});
		aboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
				return false;
			}
		});	
		
		// The banner is appended to the LinearLayout that super.onCreateView returned, below the
		// preference list.
		adView = new AdView(activity);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.admob_id_main_screen));
		layout.addView(adView);	
		
		try {
			// The banner stays hidden until an ad has loaded
        	adView.setVisibility(View.GONE);
        	adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
        		
			});
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad now so that it is ready by the time the user is ready to see
            // it.
            adView.loadAd(adRequest);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return layout;
    }
    
	
	/**
	 * Syncs the change-secret button, the toggle's icon and the service with the stored lock type;
	 * onCreateView and onResume call it.
	 */
	private  void refreshPreferences() {
		String type = prefs.getString(MainPreferenceActivity.lockTypeKey, "1");
		// Only type 3 hides the button here; types 5, 6 and 7 hide it again in the chain below.
		if(type.equals("3")){
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			prefCategory.removePreference(buttonPref);
		}else{
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			prefCategory.addPreference(buttonPref);
		}
		// Type 3 starts the service whether the toggle is on or off and sets the icon to match.
		if (type.equals("3")) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			if (serviceEnabledPref.isChecked()) {
				onLockEnabled();
				serviceEnabledPref.setIcon(R.drawable.lock);
			} else {
				this.onLockDisabled();
				serviceEnabledPref.setIcon(R.drawable.unlock);
			}
			prefCategory.removePreference(buttonPref);
		} else if (type.equals("5")) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			prefCategory.removePreference(buttonPref);
		} else if (type.equals("6")) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			prefCategory.removePreference(buttonPref);
		} else if (type.equals("7")) {
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");
			prefCategory.removePreference(buttonPref);
		} else {
			List<LockPatternView.PatternCell> savedPattern;
			String password;
			// For type 2 and for types 1 and 8, a missing secret forces the toggle off, so the
			// lock cannot stay on with nothing to check against.
			if (type.equals("2")) {
				password = prefs.getString("password", "");
				if (!password.equals("")) {
					if (serviceEnabledPref.isChecked()) {
						onLockEnabled();
						serviceEnabledPref.setIcon(R.drawable.lock);
					}
					// Returning early leaves the toggle and button as they are once a secret is
					// found.
					return;
				} else {
					serviceEnabledPref.setChecked(false);
					serviceEnabledPref.setIcon(R.drawable.unlock);
					this.onLockDisabled();
				}
			} else if (type.equals("1") || type.equals("8")) {
				Log.d("1", "1");
				savedPattern = loadSavedPattern(activity.getApplicationContext());
				Log.d("1", "" + savedPattern);
				if (savedPattern != null) {
					if (serviceEnabledPref.isChecked()) {
						onLockEnabled();
						serviceEnabledPref.setIcon(R.drawable.lock);
					}
					return;
				} else {
					serviceEnabledPref.setChecked(false);
					serviceEnabledPref.setIcon(R.drawable.unlock);
					this.onLockDisabled();
				}
			} else {
				// Type 4 and unknown codes reach here and change nothing further.
				return;
			}
		}
	}
	
    @SuppressLint("NewApi")
	@Override   
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
          
        // Only the image chooser started from the device background preference uses code 1.
        if (requestCode == 1) {   
              
            if(data == null)   
                return;   
            
            if(data.getData()==null){   
            	
            }else{  
            	if(resultCode == Activity.RESULT_OK){   
            		// Before KitKat the returned URI string is stored as it is.
            		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            			String intentData = data.getDataString();
            			editor.putString("deviceimagebackground",intentData);
            			editor.commit();
            		}else{
        				Uri uri = data.getData();
            			// From KitKat the whole image is read and stored as Base64 text; with
            			// DEFAULT flags, 3 bytes become 4 characters plus a line break.
            			try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
        					byte[] bytes = LockHelpers.LockStateHelper.readBytes(in);
        			        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
                        	editor.putString("deviceimagebackground",str);
                    		editor.commit();
        				} catch (Exception e) {
        					e.printStackTrace();
        					// Nothing was stored, so the old background and no toast stay.
        					return;
        				}
            		}
            	}   
            	// Runs for any returned URI, whatever the result code, unless reading the image failed.
            	editor.putString("imagebackground","");
            	editor.commit();
            	Toast.makeText(activity, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
            }   
        }
    }   

    /**
     * Both this and onLockEnabled start LockScreenService with the same intent.
     */
    public final void onLockDisabled() {    	
    	activity.startService(new Intent(activity, LockScreenService.class));
    }
    private void onLockEnabled() {
    	activity.startService(new Intent(activity, LockScreenService.class));    	
    }

	@Override
	public void onDestroy() {
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if(adView != null)
			adView.pause();
		super.onPause();
	}
	
	/**
	 * Refreshing on resume picks up a password or pattern saved on a screen opened from here; a
	 * failure is only logged so the screen still resumes.
	 */
	@Override
	public void onResume() {
		if(adView != null)
			adView.resume();
		
		try {
			refreshPreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	/**
	 * Returns null when the fileKey store holds no pattern under valueKey.
	 */
	public static List<LockPatternView.PatternCell> loadSavedPattern(Context context) {
    	// This reads the fileKey store, not the confirmKey store that the pattern edit screen
    	// writes to.
    	PatternStore ps =
    			PatternStore.get(context, PreferenceKeys.fileKey);
        SavedPattern sp = ps.get(PreferenceKeys.valueKey, SavedPattern.class);
        return sp == null ? null : sp.pattern;
    }
}
