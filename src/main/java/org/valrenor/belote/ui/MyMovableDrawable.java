/*
 * Base class for card animations, holding the redraw and end callbacks and a from/to range. start
 * runs a CountDownTimer that ticks every millisecond and maps the elapsed time linearly to an
 * integer step. Each new step goes to the subclass's step(), followed by positionChanged.
 * Subclasses supply the movement, the drawing and the card they animate.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;

import org.valrenor.belote.Card;

abstract class MyMovableDrawable {
	final private Context ctx;
	private final Callback positionChanged;
	final Callback animationEnded;
	final double from, to;
	
	MyMovableDrawable(Context ctx, Callback positionChanged, Callback animationEnded, int from, int to) {
		this.ctx = ctx;
		this.positionChanged = positionChanged;
		this.animationEnded = animationEnded;
		this.from = from;
		this.to = to;
	}

	public void start(long duration) {
		new CountDownTimer(duration, 1) {
			// Starts at Integer.MAX_VALUE so that the first tick always differs and calls step.
			volatile int pred = Integer.MAX_VALUE;
			@Override
			public synchronized void onFinish() {
				// must set it "by hand" because of rounding stuff
				if (pred != to) {
					step((int) to);
				}
				// The redraw callback runs before animationEnded, so the final position is drawn
				// first.
				positionChanged.callback();
				animationEnded.callback();
			}

			@Override
			public synchronized void onTick(long millisUntilFinished) {
				// Linear interpolation: with from 0, to 200 and duration 400, a tick at 100 ms
				// elapsed gives step 50.
				int currentStep = (int) (from + (to - from) * (duration - millisUntilFinished) / duration);
				if (currentStep != pred) {
					step(currentStep);
					positionChanged.callback();
					pred = currentStep;
				}
			}
		}.start();
	}
	
	abstract boolean isInAnimation(Card card);
	abstract void myDraw(Canvas canvas);
	abstract void step(int step);
}
