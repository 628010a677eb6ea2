/*
 * Shows a full-screen numeric keypad that must be given the stored passcode before the device is
 * marked unlocked. onCreate reads the password from shared preferences and, when it is non-empty,
 * adds two views straight to the WindowManager: a zero-size overlay and the inflated keypad
 * layout. It then wires the digit and back keys, builds one open dot per password character, and
 * sets up a date line, key labels and an optional ad banner. Every digit press goes through
 * appendDigit into the shared enteredPasscode buffer, redraws the dots and compares once the
 * lengths match; a match clears the lock flag through LockStateHelper and finishes, a miss resets
 * the buffer and vibrates. finish runs onDestroy at once, which removes both windows and stops
 * call-state listening, while Home and Back keys are swallowed throughout.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obralix.screenlock.lib.CircularButton;
import com.obralix.screenlock.lib.CustomTypefaceSpan;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

/**
 * Runs as an Activity but never calls setContentView; everything the user sees lives in separate
 * WindowManager windows obtained from the application context.
 */
public class UnlockPassCodeIMGActivity extends Activity {

	/** set unlock pass maximum length **/
	private int maxPasscodeLength = 10;

	// Implementing the Buttons
	private Button buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive,
			buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
	/**
	 * Click deletes the last digit, long press clears the whole input; its fill is set transparent
	 * in onCreate.
	 */
	private CircularButton buttonBack;

	/**
	 * Digits typed so far. It is replaced with a new builder on a wrong code or a long press on
	 * back rather than cleared in place, and every handler reads it through the field, so all of
	 * them see the current builder.
	 */
	private StringBuilder enteredPasscode;
	/**
	 * Counts accepted digits alongside enteredPasscode; appendDigit uses it to hold the
	 * maxPasscodeLength cap, and the back key and every reset keep it in step with the buffer
	 * length.
	 */
	private int enteredCount;
	/**
	 * Store opened in onCreate for the password and the two background keys; the key handlers open
	 * the same store again into a local of the same name.
	 */
	private SharedPreferences prefs;

	/** define & declare variable for passcode layout **/
	private TextView dateText;
	private ImageView dotImage;
	private ViewGroup dotLayout;

	/**
	 * Stored password as read once in onCreate; it decides whether the keypad is shown at all and
	 * how many dots are built. The key handlers ignore this field and read the preference afresh
	 * on each press.
	 */
	private String password = null;

	/**
	 * Fonts loaded from assets in onCreate and used only for the key labels: the normal face for
	 * the digit, the bold face for the smaller second line.
	 */
	Typeface boldTypeface;
	Typeface normalTypeface;

	/**
	 * Used for every getSharedPreferences call here, so all reads hit the same private store.
	 */
	private int prefsMode = Activity.MODE_PRIVATE;

	/**
	 * Root handed to the inflater; inflate attaches the layout to a given root and returns that
	 * root, so mChildView refers to this same RelativeLayout, which is why onDestroy removes
	 * mLayout to take the keypad window down.
	 */
	private RelativeLayout mLayout;
	/**
	 * Obtained from the application context and used both to add the two windows and to remove
	 * them in onDestroy.
	 */
	private WindowManager mWindowManager;
	/**
	 * Empty View added as a zero-size overlay window before the keypad window; onDestroy removes
	 * it separately.
	 */
	private View mView;
	/**
	 * Same object as mLayout after inflation; every findViewById and the keypad's system UI flags
	 * go through it.
	 */
	private View mChildView;
	/**
	 * Registered for call state in onCreate and unregistered with LISTEN_NONE in onDestroy.
	 */
	private CallStateListener callStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(MainPreferenceActivity.preferencesName,
				prefsMode);

		password = prefs.getString("password", "");

		// An empty or absent password leaves nothing to check, so the whole keypad setup is
		// skipped and the final else branch finishes the activity without adding any window.
		if (password != null && !password.equalsIgnoreCase("")) {

			mLayout = new RelativeLayout(getBaseContext());
			mView = new View(this);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

			// Inflating with attachment to mLayout makes mChildView the RelativeLayout itself;
			// this view is not the activity content but is added to the WindowManager further
			// down.
			mChildView = inflater.inflate(R.layout.activity_unlock_passcode_img, mLayout);

			//Hide navigation bar of window parent

			int currentApiVersion = Build.VERSION.SDK_INT;
			// Chooses system UI flags by API level. The sticky immersive flag applies from API 19.
			if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// API 11 to 13 only offer the low-profile flag, which dims the system bars instead
				// of hiding them; a failure here only logs and setup continues.
				try {
					mChildView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && currentApiVersion < Build.VERSION_CODES.KITKAT) {
				// API 14 to 18 lay the content out under the bars and hide the navigation bar;
				// without the sticky immersive flag the bar comes back on the first touch.
				try {
					mChildView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
				//Only available for API level 19(KITKAT) or greater
				try {
					// Sticky immersive makes a swiped-in navigation bar appear only transiently
					// and hide again by itself.
					mChildView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// First window: a 0 by 0 system overlay that takes no focus, lets touches pass to
			// windows below and ignores screen limits; it only holds the empty mView.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT
			);

			// Exactly on API 23 the overlay is built with the toast window type instead; every
			// other level keeps the system overlay type built above.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				try {
					params = new WindowManager.LayoutParams(0, 0,
							WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Portrait sensor orientation is set only on the overlay's params; the keypad window
			// params built below carry no orientation of their own.
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

			mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

			try {
				// On failure, one remove-and-re-add is tried, which covers a view that is already
				// attached; a second failure is only logged and setup goes on.
				mWindowManager.addView(mView, params);
			} catch (Exception e) {
				try {
					mWindowManager.removeView(mView);
					mWindowManager.addView(mView, params);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

			// Second window: a full-screen system alert holding the keypad. FLAG_NOT_TOUCH_MODAL
			// lets touches outside it reach windows behind, FLAG_WATCH_OUTSIDE_TOUCH reports them
			// as ACTION_OUTSIDE, and without FLAG_NOT_FOCUSABLE this window can take key focus.
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);

			try {
				// Same single retry as for the overlay view.
				mWindowManager.addView(mChildView, mLayoutParams);
			} catch (Exception e) {
				try {
					mWindowManager.removeView(mChildView);
					mWindowManager.addView(mChildView, mLayoutParams);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

			// Dot row; its child count must stay equal to the password length, because the key
			// handlers index children 0 to length minus 1 with getChildAt.
			dotLayout = (LinearLayout) mChildView.findViewById(R.id.imageview);

			ImageView img = (ImageView) mChildView.findViewById(R.id.img_unlock);

			prefs = getSharedPreferences(MainPreferenceActivity.preferencesName,
					prefsMode);

			// Two mutually exclusive background sources: a file name under the imagebackground
			// asset folder, or a Base64-encoded image held in the preference itself. When both or
			// neither are set, neither branch runs and the ImageView keeps what the layout gives
			// it.
			String bgFileName = prefs.getString("imagebackground", "");
			String deviceBgFileName = prefs.getString("deviceimagebackground", "");
			if (!bgFileName.equals("") && deviceBgFileName.equalsIgnoreCase("")) {

				try {
					// OutOfMemoryError is an Error, not an Exception, so it needs this inner
					// catch; the image is then skipped and a collection requested, while the outer
					// catch takes a missing asset's IOException.
					try {
						AssetManager assetManager = getAssets();
						// Asset path is the folder name plus the stored file name.
						InputStream ims = assetManager.open("imagebackground/" + bgFileName);
						// load image as Drawable
						Drawable d = Drawable.createFromStream(ims, null);
						ims.close();
						// set image to ImageView
						img.setImageDrawable(d);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!deviceBgFileName.equalsIgnoreCase("") && bgFileName.equals("")) {
				try {
					try {
						// Base64 text is turned into bytes and then a bitmap; bytes that are not a
						// decodable image make decodeByteArray return null, so the drawable has no
						// bitmap, while malformed Base64 throws into the outer catch.
						byte[] ba = Base64.decode(deviceBgFileName, Base64.DEFAULT);
						Bitmap bmp = BitmapFactory.decodeByteArray(ba, 0, ba.length);
						BitmapDrawable d  = new BitmapDrawable(getResources(), bmp);
						img.setImageDrawable(d);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// For every level from API 11 both branches do the same: low profile on the root view
			// inside the layout and hidden navigation on the activity's own decor view.
			if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				mChildView.findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			} else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				mChildView.findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			}

			/** Show the current date **/
			dateText = (TextView) mChildView.findViewById(R.id.datetime);

			// Weekday, year, abbreviated month and day, with English names whatever the device
			// language; the text is set once here and is not refreshed while the screen stays up.
			final SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy MMM dd", Locale.US);

			final Calendar c = Calendar.getInstance();
			String strDate1 = sdf.format(c.getTime());
			dateText.setText(strDate1);

			// listen for call state changes
			callStateListener = new CallStateListener(this);
			// From here until onDestroy, call state changes are delivered to CallStateListener,
			// which is given this activity.
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);

			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

			// Fresh empty buffer each time the keypad is built; enteredCount starts at its default
			// of zero.
			enteredPasscode = new StringBuilder();
			// Each digit key runs the same steps: append through appendDigit, reread the password,
			// repaint the dots, and when the typed length equals the password length either unlock
			// or reset.
			buttonOne = (Button) mChildView.findViewById(R.id.one_btn);
			buttonOne.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// appendDigit drops the digit once ten are accepted, so the buffer can never
					// outgrow maxPasscodeLength.
					appendDigit("1");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					// Read on every press, so a password changed while the keypad is up is what
					// the next digits are matched against.
					String password = prefs.getString("password", "");
					// Paints the first length() dots filled: with password 1234 and input 12,
					// children 0 and 1 get the filled drawable. The guard skips this when the
					// input is longer than the password, where indexes would pass the last dot.
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							// 13 dp converted to pixels and rounded: density 2.0 gives 26.5, cast
							// to 26 px; density 1.5 gives 19.5 plus 0.5, so 20 px.
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					// Paints the remaining dots open, so for 1234 with input 12 children 2 and 3
					// are open; this is also what restores a dot after a back press.
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					// Checked only when the lengths match, so a wrong code is rejected after its
					// last digit rather than digit by digit; the comparison is an exact string
					// match.
					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							// Lock flag is cleared before finish; finish then also runs onDestroy,
							// which takes both windows down.
							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);

							UnlockPassCodeIMGActivity.this.finish();

						} else {
							// Wrong code: the dots are rebuilt from nothing, one open dot per
							// password character, and both the buffer and enteredCount return to
							// empty so the next press starts a new attempt.
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							// A 500 ms vibration is the only wrong-code feedback besides the
							// cleared dots.
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			// Keys 2 through 0 repeat the 1 key's handler exactly apart from the digit passed to
			// appendDigit, so a change to matching or dot painting has to be made in all ten
			// copies and in the back key.
			buttonTwo = (Button) mChildView.findViewById(R.id.two_btn);
			buttonTwo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("2");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			buttonThree = (Button) mChildView.findViewById(R.id.three_btn);
			buttonThree.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("3");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {
							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});
			buttonFour = (Button) mChildView.findViewById(R.id.four_btn);
			buttonFour.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("4");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {
							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});
			buttonFive = (Button) mChildView.findViewById(R.id.five_btn);
			buttonFive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("5");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			buttonSix = (Button) mChildView.findViewById(R.id.six_btn);
			buttonSix.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("6");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});
			buttonSeven = (Button) mChildView.findViewById(R.id.seven_btn);
			buttonSeven.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("7");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {
							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			buttonEight = (Button) mChildView.findViewById(R.id.eight_btn);
			buttonEight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("8");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {
							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});
			buttonNine = (Button) mChildView.findViewById(R.id.nine_btn);
			buttonNine.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("9");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);
							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			// Zero follows the same flow; its label gets a padded second line further down so it
			// lines up with the lettered keys.
			buttonZero = (Button) mChildView.findViewById(R.id.zero_btn);
			buttonZero.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendDigit("0");

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					String password = prefs.getString("password", "");
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);

							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});

			// Back key, a CircularButton with a transparent fill.
			buttonBack = (CircularButton) mChildView.findViewById(R.id.back_btn);
			buttonBack.setFillColor(Color.TRANSPARENT);
			buttonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Removes the last digit and lowers enteredCount by one; with an empty buffer
					// nothing changes, so enteredCount cannot go below zero here.
					if (enteredPasscode.length() > 0) {
						enteredCount--;
						enteredPasscode.deleteCharAt(enteredPasscode.length() - 1);
					}

					final SharedPreferences prefs = getSharedPreferences(
							MainPreferenceActivity.preferencesName,
							prefsMode);

					final String password = prefs.getString("password", "");
					// Repaints the dots the same way as the digit keys: with password 1234 and
					// input 123, one press leaves 12, so dot 2 goes back to open.
					if (!(enteredPasscode.length() > password.length())) {

						for (int i = 0; i < enteredPasscode.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);

							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.feelpass);

						}
					}
					if (enteredPasscode.length() < password.length()) {
						for (int i = enteredPasscode.length(); i < password
								.length(); i++) {
							int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									wid, wid);
							dotLayout.getChildAt(i).setLayoutParams(
									layoutParams);
							dotLayout.getChildAt(i).setBackgroundResource(
									R.drawable.open_dot);

						}

					}

					// A deletion only shortens the input, so this equality holds only if the input
					// was one longer than the password before the press.
					if (enteredPasscode.length() == password.length()) {
						if (enteredPasscode.toString().equals(password)) {

							LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, false);

							UnlockPassCodeIMGActivity.this.finish();

						} else {
							dotLayout.removeAllViews();
							enteredCount = 0;
							enteredPasscode = new StringBuilder();

							for (int i = 1; i <= password.length(); i++) {
								dotImage = new ImageView(
										UnlockPassCodeIMGActivity.this);
								dotImage.setBackgroundResource(R.drawable.open_dot);
								int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										wid, wid);
								dotImage.setLayoutParams(layoutParams);
								dotLayout.addView(dotImage);

							}

							// vibrator
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							return;

						}

					}

				}
			});
			// Long press drops the whole input without repainting; returning false leaves the
			// event unconsumed, so the normal click still fires on release and, finding the buffer
			// empty, repaints every dot as open.
			buttonBack.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {

					enteredCount = 0;
					enteredPasscode = new StringBuilder();

					return false;
				}

			});

			// Builds one open dot per stored password character, so "1234" gives 4 dots. The digit
			// handlers rely on dotLayout having exactly this many children when they call
			// getChildAt(i).
			int i = 1;
			while (i <= password.length()) {
				// These dots are the ones the key handlers repaint by index; the same building
				// loop runs again in every wrong-code reset.
				dotImage = new ImageView(UnlockPassCodeIMGActivity.this);
				dotImage.setBackgroundResource(R.drawable.open_dot);
				int wid = (int) (13 * getResources().getDisplayMetrics().density + 0.5f);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						wid, wid);
				dotImage.setLayoutParams(layoutParams);
				dotLayout.addView(dotImage);
				i++;

			}

			try {
				// Set first inside this try, so the locked state is in effect even when a later
				// step such as loading a font throws and the rest of the labels and the ad are
				// skipped.
				LockStateHelper.setLocked(UnlockPassCodeIMGActivity.this, true);

				// createFromAsset throws if a font file is missing; the shared catch below then
				// leaves every key label as the layout defines it, since no setText has run yet.
				boldTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/bold-font.ttf");
				normalTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/normal-font.ttf");

				// Each label is a digit on line one and a smaller second line; 1 px extra spacing
				// with a 0.8 multiplier pulls the two lines closer together.
				buttonZero.setLineSpacing(1f, 0.8f);
				// Zero and one carry three spaces after the newline so their second line has the
				// same height as the lettered keys; the text is 5 characters, so spans ending at 5
				// reach the end.
				SpannableStringBuilder zeroLabel = new SpannableStringBuilder(
						"0\n   ");
				// Index 0 is the digit in the normal face; indexes 1 to 5 cover the newline and
				// second line in the bold face, shrunk to 35 percent by the RelativeSizeSpan.
				zeroLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				zeroLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				zeroLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonZero.setText(zeroLabel);

				buttonOne.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder oneLabel = new SpannableStringBuilder(
						"1\n   ");
				oneLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				oneLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				oneLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonOne.setText(oneLabel);

				buttonTwo.setLineSpacing(1f, 0.8f);
				// Three letters give a 5-character text, the same span bounds as the padded zero
				// and one labels.
				SpannableStringBuilder twoLabel = new SpannableStringBuilder(
						"2\nABC");
				twoLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				twoLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				twoLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonTwo.setText(twoLabel);

				buttonThree.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder threeLabel = new SpannableStringBuilder(
						"3\nDEF");
				threeLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				threeLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				threeLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonThree.setText(threeLabel);

				buttonFour.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder fourLabel = new SpannableStringBuilder(
						"4\nGHI");
				fourLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				fourLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				fourLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonFour.setText(fourLabel);

				buttonFive.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder fiveLabel = new SpannableStringBuilder(
						"5\nJKL");
				fiveLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				fiveLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				fiveLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonFive.setText(fiveLabel);

				buttonSix.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder sixLabel = new SpannableStringBuilder(
						"6\nMNO");
				sixLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				sixLabel.setSpan(
						new CustomTypefaceSpan("", boldTypeface), 1, 5,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				sixLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonSix.setText(sixLabel);

				buttonSeven.setLineSpacing(1f, 0.8f);
				// Four letters make this label 6 characters long, so the second-line spans run to
				// 6; the nine key does the same for its four letters.
				SpannableStringBuilder sevenLabel = new SpannableStringBuilder(
						"7\nPQRS");
				sevenLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				sevenLabel.setSpan(new CustomTypefaceSpan("", boldTypeface), 1,
						6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				sevenLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonSeven.setText(sevenLabel);

				buttonEight.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder eightLabel = new SpannableStringBuilder(
						"8\nTUV");
				eightLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				eightLabel.setSpan(new CustomTypefaceSpan("", boldTypeface), 1,
						5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				eightLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonEight.setText(eightLabel);

				buttonNine.setLineSpacing(1f, 0.8f);
				SpannableStringBuilder nineLabel = new SpannableStringBuilder(
						"9\nWXYZ");
				nineLabel.setSpan(new CustomTypefaceSpan("", normalTypeface), 0,
						1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				nineLabel.setSpan(new CustomTypefaceSpan("", boldTypeface), 1,
						6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				nineLabel.setSpan(new RelativeSizeSpan(0.35f), 1, 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonNine.setText(nineLabel);

				// Keeps only the screen size bits of screenLayout; small screens get no banner and
				// every other size goes to the default branch.
				int screenSize = getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;

				switch (screenSize) {
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						break;
					default:
						// The banner is shown only when AppSelfLib allows it for this key and its
						// other arguments; otherwise adView stays null and the lifecycle methods
						// skip it.
						if (AppSelfLib.isEnableBannerAds(this, "KEY_NUMBER_UNLOCK_PASCODE_APPEAR", "2015-10-03T09:27:37Z", 6)) {
							// Made visible before the request is sent; the load listener sets it
							// visible again once an ad arrives.
							adView = (AdView) mChildView.findViewById(R.id.adView);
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

							// After the user leaves the app through the banner, the ad is
							// destroyed and then hidden.
							adView.setAdListener(new AdListener() {
								@Override
								public void onAdLeftApplication() {
									if (adView != null) {
										adView.destroy();
										if (adView != null) {
											adView.setVisibility(View.GONE);
										}
									}
								}
							});
						}
						break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				// No stored password: finishing here means onDestroy finds mLayout, mView, the
				// call listener and adView all null and only calls super.
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Assigned only in the ad branch of onCreate and null otherwise, which onPause, onResume and
	 * onDestroy each check first.
	 */
	AdView adView;

	/**
	 * Raises enteredCount first and rolls it back once it passes maxPasscodeLength, so with ten
	 * digits accepted an eleventh press leaves the count at 10 and the buffer unchanged; the digit
	 * is appended only when accepted.
	 */
	public final void appendDigit(String digit) {

		enteredCount++;

		if (enteredCount > this.maxPasscodeLength) {
			enteredCount--;
		} else {
			enteredPasscode.append(digit);
		}

	}

	@Override
	public void onBackPressed() {
		// Swallows the back button so it cannot close the lock screen.
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// HOME, BACK and MENU are logged and reported as handled, other keys get the default
		// handling; dispatchKeyEvent already consumes HOME and BACK, so of the three only MENU
		// reaches this method.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("HOME", "ok");

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			Log.d("BACK", "ok");

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			Log.d("MENU", "ok");

		} else {

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Pauses the banner while this screen is not in front.
		if (adView != null) {
			adView.pause();
		}
		// Clears the static settingsChanged flag of MainPreferenceActivity on every pause;
		// onResume sets it back to true.
		MainPreferenceActivity.settingsChanged = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		MainPreferenceActivity.settingsChanged = true;
		// Starts LockScreenService on every resume; calling startService on a running service does
		// not create a second instance.
		startService(new Intent(UnlockPassCodeIMGActivity.this, LockScreenService.class));
		super.onResume();
	}

	@Override
	public void finish() {
		// Running onDestroy directly makes the windows come down and call listening stop as soon
		// as the code is accepted; when the system later destroys the activity, onDestroy runs
		// again and each removeView there sits in its own try, so an already removed view only
		// logs.
		super.finish();
		onDestroy();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner before the windows are removed.
		if (adView != null) {
			adView.destroy();
		}
		try {
			// mLayout is also mChildView, so this removes the full-screen keypad window; each
			// removal has its own try, so a failure on one still lets the other run.
			if(mLayout != null && mWindowManager != null) {
				try {
					mWindowManager.removeView(mLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(mView != null && mWindowManager != null) {
				try {
					mWindowManager.removeView(mView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Detaches the inflated children from the layout after its window is gone.
			if(mLayout!=null){
				mLayout.removeAllViews();
			}
			// LISTEN_NONE stops further call-state callbacks to this listener.
			if (callStateListener != null) {
				((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// HOME and BACK are consumed on both key down and key up, canceled or not, so they never
		// reach onKeyDown or onBackPressed; any other action on these keys and every other key go
		// to the default dispatch below.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				if (action == KeyEvent.ACTION_DOWN) {
					return true;
				} else if (action == KeyEvent.ACTION_UP) {
					if (event.isCanceled()) {
						return true;
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (action == KeyEvent.ACTION_DOWN) {
					return true;
				} else if (action == KeyEvent.ACTION_UP) {
					if (event.isCanceled()) {
						return true;
					}
					return true;
				}
				break;
			default:
				break;
		}

		return super.dispatchKeyEvent(event);
	}
}
