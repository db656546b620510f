/*
 * Plays a trump when we did not take and an opponent is winning with a non-trump card in a
 * non-trump asked suit. It picks the highest of our trumps that is not yet master, or our maximum
 * trump if every step down stays master.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class HighestUnbeatenTrump extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		Card max = Card.maxTrump(game.trump(), choice.mask);
		Card highest = max;
		// step down past the trumps that are already masters
		while (highest != null && highest.isMasterForItsSuit(game.trump(), game.played)) {
			highest = highest.before(game.trump(), ~choice.mask);
		}
		// The loop stops at the first trump that is not master given the played cards. If it runs
		// out to null, the max trump is used.
		return highest != null ? highest : max;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		Card asked = game.askedCard();
		// We need at least one trump in the choice, and at most positionInRound cards of the asked
		// suit may be played. Position 2 with 3 played fails.
		return !(game.weTook()) && asked.suit != game.trump() && game.currentWinnerId != game.partner() && game.winningCard().suit != game.trump() && (choice.mask & Card.all(game.trump())) != 0 && Integer.bitCount(game.played & Card.all(asked.suit)) <= game.positionInRound();
	}

}
