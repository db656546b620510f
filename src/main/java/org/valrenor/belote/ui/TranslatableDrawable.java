/*
 * Animates one card drawable along a single axis, using the base timer's step directly as the
 * drawable's absolute left or top coordinate. The static moveX and moveY helpers shift any
 * drawable while keeping its size, and MoveRoundCardsDrawable uses them as well.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.valrenor.belote.Card;

class TranslatableDrawable extends MyMovableDrawable {
   
    private final Drawable d;
    private final Card card;
	private final boolean onY;
    
    TranslatableDrawable(Context ctx, Callback refresh, Callback animationEnded, Drawable d, Card card, int from, int to, boolean onY) {
    	super(ctx, refresh, animationEnded, from, to);
    	this.d = d;
    	this.card = card;
    	this.onY = onY;
    }

    /**
     * Shifts the bottom by the same amount as the top so the height is kept: top 10, bottom 60 and
     * y 30 give bottom 80. When the top is already at y, setBounds is skipped.
     */
    static void moveY(Drawable d, int y) {
        Rect bounds = d.getBounds();
        if (bounds.top == y) return;
        bounds.bottom += y - bounds.top;
        bounds.top = y;
        d.setBounds(bounds);
    }

    static void moveX(Drawable d, int x) {
        Rect bounds = d.getBounds();
        if (bounds.left == x) return;
        bounds.right += x - bounds.left;
        bounds.left = x;
        d.setBounds(bounds);
    }

    private void setX(int x) {
       	moveX(d, x);
    }

    private void setY(int y) {
       	moveY(d, y);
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
		// onY decides whether the step becomes the top or the left coordinate.
		if (onY) {
			setY(step);
		} else {
			setX(step);
		}
	}
}
