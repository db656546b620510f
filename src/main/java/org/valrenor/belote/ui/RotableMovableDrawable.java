/*
 * Moves and resizes one card drawable toward a target position (tx, ty) and a target size (sx, sy)
 * in steps. The constructor works out fixed per-step increments from the drawable's current
 * bounds. setStep moves the bounds by those increments times the number of steps since the last
 * call. Once the step reaches stepCt, it sets the bounds exactly to the target, which absorbs any
 * rounding left over.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.valrenor.belote.Card;

class RotableMovableDrawable extends MyMovableDrawable {
    private final Drawable d;
    private final Card card;
    private final int tx, ty, tr, sx, sy;
	private final int xByStep, yByStep, rByStep, sxByStep, syByStep;
	private int step = 0;
	/**
	 * Step count that the per-step increments are sized for; any step at or above it snaps
	 * straight to the target.
	 */
	final static int stepCt = 100;
    
	RotableMovableDrawable(Context ctx, Callback refresh, Callback animationEnded,
			Drawable d, Card card, int or, int tx, int ty, int tr, int sx, int sy, int from, int to) {
		super(ctx, refresh, animationEnded, from, to);
		this.d = d;
		this.card = card;
		this.tx = tx;
		this.ty = ty;
		this.tr = tr;
		this.sx = sx;
		this.sy = sy;
		Rect b = d.getBounds();
		// With tx = 350 and a current left of 50, each step moves the card (350 - 50) / 100 = 3
		// pixels.
		xByStep = byStep(this.tx, b.left);
		yByStep = byStep(this.ty, b.top);
		rByStep = byStep(this.tr, or);
		sxByStep = byStep(this.sx, b.width());
		syByStep = byStep(this.sy, b.height());
	}

	// at least one unit per step when target and origin differ by less than stepCt
	private static int byStep(int target, int origin) {
		// Integer division truncates, so a 250-pixel gap gives 2 per step and the remaining 50 are
		// covered only by the final snap.
		int s = (target - origin) / stepCt;
		if (s == 0 && target != origin) {
			return target > origin ? 1 : -1;
		}
		return s;
	}

    private void setStep(int step) {
    	// Repeating the step that was last applied changes nothing.
    	if (this.step == step) return;
    	int x, y;
        Rect bounds = d.getBounds();
		if (step >= stepCt) {
			x = bounds.left = tx;
			y = bounds.top = ty;
			bounds.right = x + sx;
			bounds.bottom = y + sy;
		} else {
        	// s counts the steps since the last applied one; a step that did not advance is
        	// ignored.
        	int s = step - this.step;
        	if (s <= 0) return;
        	x = bounds.left;
        	y = bounds.top;
        	// An axis that sits exactly on its target stops moving.
        	if (x != tx) {
        		bounds.left = x + xByStep * s;
        		bounds.right += xByStep * s;
        	}
        	if (y != ty) {
        		bounds.top = y + yByStep * s;
        		bounds.bottom += yByStep * s;
        	}
        	// Resizing moves only the right and bottom edges, so the top-left corner stays where
        	// the translation put it.
        	if (bounds.width() != sx) {
        		bounds.right += sxByStep * s;
        	}
        	if (bounds.height() != sy) {
        		bounds.bottom += syByStep * s;
        	}
        }

        // Remembered so that the next call can compute how many steps to advance.
        this.step = step;
        d.setBounds(bounds);
    }

	@Override
	boolean isInAnimation(Card card) {
		return this.card == card;
	}
    
	@Override
	public void myDraw(Canvas canvas) {
		d.draw(canvas);
	}
	
	@Override
	void step(int step) {
		setStep(step);
	}
}
