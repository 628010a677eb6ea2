/*
 * Shows a zipper-style unlock: dragging down the image view picks one of eleven frame drawables
 * from the finger's vertical position. Once the finger reaches the tenth-of-height band numbered
 * nine or lower, the activity finishes. Its window dismisses the keyguard, goes full screen and
 * hides navigation, and power, volume and home keys are swallowed in dispatchKeyEvent. A ringing
 * call finishes the activity, and onPause relaunches it when the top task belongs to another
 * package.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.green.banana.app.lockscreenfull.R;

import java.util.List;

public class ZipanimtionActivity extends Activity {

	private ImageView imageView;
	private int viewHeight;
	private int viewWidth;
	private int rangeStartX;
	private int rangeEndX;
	private ActivityManager activityManager;
	/**
	 * One set of eleven drawables; frameSet is never changed from 0, so this set is always the one
	 * used.
	 */
	public static final int[][] frames = { { R.drawable.zip0, R.drawable.zip1, R.drawable.zip2,
			R.drawable.zip3, R.drawable.zip4, R.drawable.zip5, R.drawable.zip6, R.drawable.zip7,
			R.drawable.zip8, R.drawable.zip9, R.drawable.zip10 } };

	Handler handler;
	View decorView;
	private PhoneStateListener callListener;

	private int frameIndex = 0;
	private int frameSet = 0;
	private boolean finishing = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER ||
			event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || 
			event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || 
			event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE ||
			event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return false;
	}

	private static boolean isOtherAppInForeground(Context context) {
		try {
			// Only the top task is fetched, and it counts as another app when its base activity's
			// package differs from this one; any exception leaves the answer false.
			final List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			if (!tasks.isEmpty()) {
				final ComponentName topActivity = tasks.get(0).baseActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.toString();
		}
		return false;
	}

	private void setupViews() {
		imageView = (ImageView) findViewById(R.id.zipImageView);
		imageView.setBackgroundResource(frames[frameSet][0]);
		// Messages carry the frame number to show in arg1, which also becomes the current
		// frameIndex.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				imageView.setBackgroundResource(frames[frameSet][msg.arg1]);
				frameIndex = msg.arg1;
				return false;
			}
		});

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewHeight = imageView.getHeight();
				viewWidth = imageView.getWidth();
				// The middle fifth of the width; for example a 500-pixel-wide view gives 200 to
				// 300.
				rangeStartX = viewWidth / 5 * 2;
				rangeEndX = viewWidth / 5 * 3;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;
				default:
					int height, index;
					height = viewHeight / 10;
					// The view is split into ten bands; with a 1000-pixel height each band is 100
					// pixels, so a touch at y 850 gives index 8 and shows zip8.
					index = (int) (event.getY() / height);

					Log.e("event.getX()", event.getX() + "mStartWidthRange"
							+ rangeStartX + "mEndWidthRange" + rangeEndX);
					// Marks a touch in the top sixth of the height that also falls within the
					// middle horizontal range.
					if (event.getY() < viewHeight / 6
							&& event.getX() > rangeStartX
							&& event.getX() < rangeEndX) {
						finishing = true;
					}

					switch (index) {
					case 0:
						imageView.setBackgroundResource(frames[frameSet][0]);
						frameIndex = 1;
						break;
					case 1:
						imageView.setBackgroundResource(frames[frameSet][1]);
						frameIndex = 2;
						break;
					case 2:
						imageView.setBackgroundResource(frames[frameSet][2]);
						frameIndex = 3;
						break;
					case 3:
						imageView.setBackgroundResource(frames[frameSet][3]);
						frameIndex = 4;
						break;
					case 4:
						imageView.setBackgroundResource(frames[frameSet][4]);
						frameIndex = 5;
						break;
					case 5:
						imageView.setBackgroundResource(frames[frameSet][5]);
						frameIndex = 6;
						break;
					case 6:
						imageView.setBackgroundResource(frames[frameSet][6]);
						frameIndex = 7;
						break;
					case 7:
						imageView.setBackgroundResource(frames[frameSet][7]);
						frameIndex = 8;
						break;
					case 8:
						imageView.setBackgroundResource(frames[frameSet][8]);
						frameIndex = 9;
						break;
					case 9:
						imageView.setBackgroundResource(frames[frameSet][9]);
						frameIndex = 10;
						break;
					case 10:
						imageView.setBackgroundResource(frames[frameSet][10]);
						frameIndex = 11;
						break;

					default:
						break;
					}
					// The switch only picks the frame; frameIndex always ends as the band index
					// itself, replacing the value set inside the switch.
					frameIndex = index;
					break;
				}
				// Reaching band 9 or beyond finishes the activity; with the 1000-pixel example,
				// any touch at y 900 or lower does so, while ACTION_UP keeps the last index.
				if (frameIndex >= 9) {
					frameIndex = 0;
					finishing = true;
					finish();
				}
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		decorView = getWindow().getDecorView();
		// Lets the activity show over the keyguard by dismissing it when it is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bmanactivity_lock);

		// setupViews runs again in onResume, so each resume builds a new handler and touch
		// listener and resets the image to the first frame.
		setupViews();

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// A ringing call closes the zipper so the call screen can be reached.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					finish();
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.findViewById(R.id.Bmanactivity).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.findViewById(R.id.Bmanactivity).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	public void onPause() {
		// When another package's task is on top, this instance finishes and a new one starts
		// without an animation to bring the lock back.
		if (isOtherAppInForeground(this)) {
			finish();
			Intent i = new Intent(getApplicationContext(),
					ZipanimtionActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i); 
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		setupViews();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = false;
		// Home, back and menu are consumed; any other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
	        Log.d("HOME", "ok");
	        result = true;
	    }
	    else if(keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.d("BACK", "ok");
	        result = true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_MENU) {
	        result = true;
	    }
	    return result;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
