/*
 * Animates the four cards of the round just played so that they slide together along one axis,
 * which the current winner id chooses. The constructor takes each card's drawable and its start
 * coordinate on that axis. The base timer then sends offsets from 0 to the value of getTo, and
 * setStep adds each offset to every card's own origin. isInAnimation reports these four cards as
 * busy while the animation runs.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

class MoveRoundCardsDrawable extends MyMovableDrawable {
	private final Set<Card> cardsUsed = new HashSet<Card>();
	private final Drawable[] cards = new Drawable[4];
	private final int[] origins = new int[4];
	private final boolean moveX;
	
	MoveRoundCardsDrawable(Context ctx, Callback somethingMoved, Callback animationEnded, Game game,
			int[][] cardOrigins, int c0X, int c1Y, int c2X, int c3Y) {
		super(ctx, somethingMoved, animationEnded, 0, getTo(game.currentWinnerId, cardOrigins, c0X, c1Y, c2X, c3Y));
		// Odd winner ids move the cards along X and even ids move them along Y, so winner 1 moves
		// on X and winner 2 on Y.
		moveX = game.currentWinnerId % 2 == 1;
		for (int i = 0; i < 4; i++) {
			// currentRound - 1 indexes the round just completed, so currentRound must be at least
			// 1 and that round must hold four cards.
			Card card = game.rounds[game.currentRound - 1][i];
			cards[i] = CardDeck.getDrawable(card, ctx);
			origins[i] = moveX ? cardOrigins[i][0] : cardOrigins[i][1];
			cardsUsed.add(card);
		}
	}
	
	/**
	 * Returns the total offset that the animation ends on; winner 1, for example, gives c0X -
	 * cardOrigins[3][0]. Any id outside 0 to 3 throws.
	 */
	private static int getTo(int currentWinnerId, int[][] cardOrigins, int c0X, int c1Y, int c2X, int c3Y) {
		switch (currentWinnerId) {
		case 0 : return c1Y - cardOrigins[2][1];
		case 1 : return c0X - cardOrigins[3][0];
		case 2 : return -c3Y - cardOrigins[0][1];
		case 3 : return -c2X - cardOrigins[1][0];
		default : throw new IllegalStateException();
		}
	}

	@Override
	boolean isInAnimation(Card card) {
		return cardsUsed.contains(card);
	}

	@Override
	void myDraw(Canvas canvas) {
		for (Drawable d : cards) {
			d.draw(canvas);
		}
	}

	@Override
	void step(int step) {
		setStep(step);
	}
    
	private void setStep(int step) {
		for (int i = 0; i < 4; i++) {
			Drawable d = cards[i];
			// The same offset is added to each card's own origin, so the four cards keep their
			// spacing while they move.
			int s = origins[i] + step;
			if (moveX) {
				TranslatableDrawable.moveX(d, s);
			} else {
				TranslatableDrawable.moveY(d, s);
			}
		}
	}
}
