/*
 * Lets SeekBar handle the touch first, then on lift or cancel checks whether the thumb is at
 * getMax. Only exactly getMax counts, so with a max of 100 a release at 99 resets to 0.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slider of the slide-to-unlock screen. Let go at the end, it calls onUnlock(); let go earlier,
 * it goes back to the start.
 */
public class SlideToUnlock extends SeekBar {

	public interface OnUnlockListener {
		void onUnlock();
	}

	private OnUnlockListener listener;

	public SlideToUnlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Without a listener, even a full slide is reset to 0.
			if (getProgress() == getMax() && listener != null) {
				listener.onUnlock();
			} else {
				setProgress(0);
			}
		}
		return handled;
	}
}
