/*
 * Always applies. If partner is winning, it passes the whole choice to pickCardToPlay. Otherwise
 * it splits the choice by whether the winning card beats each card, plays from the unbeaten cards
 * through pickCardToPlay, and falls back to the cheapest beaten card.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class PartnerAwareSplit extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		if (game.currentWinnerId == game.partner()) {
			return estimate.pickCardToPlay(choice.mask);
		}
		Card currentWinning = game.winningCard();
		int unbeatenMask = 0;
		int beatenMask = 0;
		for (Card card : choice.cards) {
			// Cards the winning card beats go into beatenMask, all others into unbeatenMask.
			if (currentWinning.isBetterThan(card, game.trump())) {
				beatenMask |= card.mask;
			} else {
				unbeatenMask |= card.mask;
			}
		}
		// An empty unbeaten mask means every card loses to the current winner.
		return unbeatenMask != 0 ? estimate.pickCardToPlay(unbeatenMask) : estimate.pickCheapestCard(beatenMask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return true;
	}

}
