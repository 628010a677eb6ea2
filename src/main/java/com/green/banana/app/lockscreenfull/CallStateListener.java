/*
 * Closes the activity it was built with once a call rings or is answered (off-hook), and does
 * nothing when the line goes idle. Both closing cases cast the stored context to Activity, so it
 * must be one.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
		
Context context;
		
		public CallStateListener(Context context) {
			this.context = context;
		}
		
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) 
		{
			super.onCallStateChanged(state, incomingNumber);
			switch (state) 
			{
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				((Activity) context).finish();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				((Activity) context).finish();
				break;

			}
		}
	}
