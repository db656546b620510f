/*
 * Scores each choice card against the current winning card: cards the winner beats get a dump
 * score and the rest get a loss score, and the best of each group is kept. It always applies and
 * throws if the choice has no cards.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;

public class HighestScoreDiscard extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		Card currentWinning = game.winningCard();
		Card asked = game.askedCard();
		Card bestBeaten = null;
		int bestBeatenScore = Integer.MIN_VALUE;
		Card bestUnbeaten = null;
		int bestUnbeatenScore = Integer.MIN_VALUE;
		for (Card card : choice.cards) {
			if (currentWinning.isBetterThan(card, game.trump())) {
				// Lower card value scores higher. A card of value 0 in a suit with playedCount 2
				// gives (20-0)*10+10-2 = 208.
				int dump = (20 -card.value(game.trump())) * 10 + 10 - estimate.suitInfo(card.suit).playedCount;
				SuitKnowledge suitInfo = choice.deal.suitInfo(card.suit);
				if (suitInfo.playedCount == 2) {
					// When two cards of the suit are played and a higher, non-master card of
					// trumpRank 5 exists, the score uses that card's value plus 1.
					if (suitInfo.maxCard != card && suitInfo.maxCard.trumpRank == 5 && !suitInfo.maxCard.isMasterForItsSuit(game.trump(), game.played)) {
						dump = (20 -suitInfo.maxCard.value(game.trump())) * 10 + 1 + 10 - estimate.suitInfo(card.suit).playedCount;
					}
				}
				if (dump > bestBeatenScore) {
					bestBeaten = card;
					bestBeatenScore = dump;
				}
			} else {
				int loss = (20 -card.value(game.trump())) * 10 + 10 - estimate.suitInfo(card.suit).playedCount;
				// A non-master card of trumpRank 5 is scored 0, so it is held back. Non-trump
				// cards then gain 10.
				if (card.trumpRank == 5 && !card.isMasterForItsSuit(game.trump(), game.played)) {
					loss = 0;
				}
				if (card.suit != game.trump()) {
					loss += 10;
				}
				if (loss > bestUnbeatenScore) {
					bestUnbeaten = card;
					bestUnbeatenScore = loss;
				}
			}
		}
		if (bestBeaten == null && bestUnbeaten == null) {
			throw new IllegalStateException();
		}
		// The beaten card is returned only when both groups have a pick, the unbeaten pick has
		// trumpRank 5 and the beaten pick does not. Otherwise the unbeaten card is preferred.
		if (bestBeaten == null || bestUnbeaten == null || bestUnbeaten.trumpRank != 5 || bestBeaten.trumpRank == 5) {
			return bestUnbeaten != null ? bestUnbeaten : bestBeaten;
		} else {
			return bestBeaten;
		}
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return true;
	}

}
