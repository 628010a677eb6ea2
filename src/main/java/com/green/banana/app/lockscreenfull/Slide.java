/*
 * Custom layout that inflates its own content and starts an animation on each of three rows as
 * soon as it is constructed.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Slide extends RelativeLayout{
	private View rootView;
	private RelativeLayout rowOne, rowTwo, rowThree;
	private TextView titleOne, titleTwo , titleThree , titleFour;



	public Slide(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as the root attaches the layout to it and returns it, so
		// rootView is the Slide itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.slide, this);

		rowOne = (RelativeLayout) rootView.findViewById(R.id.rl1);
		rowTwo = (RelativeLayout) rootView.findViewById(R.id.rl2);
		rowThree = (RelativeLayout)rootView.findViewById(R.id.rl3);

		// Each row gets its own animation: the first row uses move, the second move_left and the
		// third move_right, all started from the constructor.
		Animation in = AnimationUtils.loadAnimation(context, R.anim.move);
		Animation inLeft = AnimationUtils.loadAnimation(context, R.anim.move_left);
		Animation inRight = AnimationUtils.loadAnimation(context, R.anim.move_right);



		rowOne.startAnimation(in);
		rowTwo.startAnimation(inLeft);
		rowThree.startAnimation(inRight);



		titleOne = (TextView) rootView.findViewById(R.id.tv);
		titleTwo = (TextView) rootView.findViewById(R.id.tv1);
		titleThree = (TextView) rootView.findViewById(R.id.tv2);
		titleFour = (TextView) rootView.findViewById(R.id.tv3);



	}

}
