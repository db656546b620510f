/*
 * Base for players that choose by searching the game tree. choose resets the counters, searches a
 * full clone from depth 1 with the full LOSS to WIN window and plays the card stored on the root
 * outcome. computeExclusions fills each seat's excluded mask with the reverse of its hand.
 */
package org.valrenor.belote.player;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public abstract class TreeSearch extends BasePlayer {

	public long callCount = 0;

	@Override
	protected Card choose(Game g, int legalMoves, Choice c) {
		callCount = 0;
		simulationCount = 0;
		Game.cloneCt = 0;
		long start = System.currentTimeMillis();
		Outcome scores = search(g.fullClone(), Outcome.LOSS, Outcome.WIN, 1, null);
		return scores.input;
	}

	@Override
	public void computeExclusions(Game g, int initialPosition, int[] excluded) {
		for (int i = 0; i < 4; i++) {
			excluded[i] = Card.reverse(g.hand(i));
		}
	}

	public abstract Outcome search(Game g, Outcome alpha, Outcome beta, int currentDepth, Choice c);

}
