/*
 * Leads the highest legal card of a non-trump suit whose main-rank-8 card is still unaccounted
 * for. It applies only when we took the contract and partner did not, and when the non-trump ace
 * count plus the estimate's trick bonus comes to exactly three.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class AceCountPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		// Cards that cannot be the outstanding rank-8 card: those already played, those in
		// partner's excluded set, and those in our own hand.
		int unusable = game.played | game.excluded[game.partner()] | game.currentHand();
		for (char suit : Card.suits) {
			if (suit != game.trump() && !Card.getByMainRank(suit, 8).in(unusable) && (choice.legalMoves & Card.all(suit)) != 0) {
				return Card.max(suit, choice.legalMoves, game.trump());
			}
		}
		// Null means no non-trump suit passed the test.
		return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		if (game.weTook() && !game.partnerTook()) {
			if (estimate.trumpLeadDecision() == Boolean.TRUE) {
				return false;
			}
			int bonus = estimate.trickBonus();
			if (bonus == 0) {
				return false;
			}
			char trump = game.trump();
			int excluded = game.played | game.excluded[game.partner()];
			int aceCount = Card.countNonTrumpAces(trump, game.currentHand() | excluded);
			// The sum must match exactly. Two counted aces with bonus 1 gives 3 and applies, but
			// with bonus 2 the sum is 4 and does not.
			if (aceCount + bonus == 3) {
				return true;
			}
		}
		return false;
	}

}
