/*
 * Always applies and picks a card to follow. It first tries pickBestCard when partner wins with a
 * non-trump master, then the estimate's trump override if we hold trump. Failing both, it scores
 * each choice card as a discard or as beaten and returns the best beaten card, or else the best
 * discard.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class PointsFollowPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		Card currentWinning = game.winningCard();
		Card asked = game.askedCard();
		int mask = choice.mask;
		
		// Partner's card must be master against the next player's excluded set.
		if (game.currentWinnerId == estimate.partner && currentWinning.suit != game.trump() && currentWinning.isMasterForItsSuit(game.trump(), estimate.excluded[estimate.nextPlayer])) {
			boolean trumpLead = !Boolean.FALSE.equals(estimate.trumpLeadDecision());
			// pickBestCard is used when trump lead is ruled out, when exactly one trump is unknown
			// and wantsTrumpNine or shouldTakeTrumpLead holds, or when the next player's flag in
			// the winning suit is not TRUE.
			if ((!trumpLead || ((estimate.wantsTrumpNine() || estimate.shouldTakeTrumpLead()) && estimate.suitInfo(game.trump()).unknownCount() == 1)) || !Boolean.TRUE.equals(estimate.suitInfo(currentWinning.suit).nextFlag)) {
				return estimate.pickBestCard(mask);
			}
		}

		if (Card.hasSuit(game.trump(), mask)) {
			Card override = estimate.bestTrumpOverride(mask);
			if (override != null) {
				return override;
			}
		}

		Card bestDiscard = null;
		int bestDiscardValue = 0;
		Card bestBeaten = null;
		int bestBeatenValue = 0;

		for (Card card : choice.cards) {
			// With partner winning, every card is a discard candidate. Otherwise only cards the
			// winner does not beat are.
			if (game.currentWinnerId == game.partner() || !currentWinning.isBetterThan(card, game.trump())) {
				// A card of value 2 and mainRank 3 gives (45-(4+3))*10 = 380 before adjustments.
				int value = (45 - (card.value(game.trump()) * 2 + card.mainRank)) * 10;
				int pc = estimate.suitInfo(card.suit).playedCount;
				// playedCount 1 counts as 0. Count 2 becomes the suit's summed value minus this
				// card's value: a sum of 10 with a card of 2 gives 8, adding 10-8 = 2.
				if (pc == 1) {
					pc = 0;
				} else if (pc == 2) {
					pc = estimate.suitInfo(card.suit).sumValue(game.trump()) - card.value(game.trump());
				}
				value += (10 - pc);
				if (card.suit != game.trump()) {
					value += 10;
				}
				if (value > bestDiscardValue) {
					bestDiscard = card;
					bestDiscardValue = value;
				}
			} else {
				int dump = (20 - card.value(game.trump())) * 10 + 10 - estimate.suitInfo(card.suit).playedCount;
				if (dump > bestBeatenValue) {
					bestBeaten = card;
					bestBeatenValue = dump;
				}
			}
		}
		if (bestDiscard == null && bestBeaten == null) {
			throw new IllegalStateException();
		}
		// Any beaten card takes precedence over a discard.
		return bestBeaten != null ? bestBeaten : bestDiscard;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return true;
	}

}
