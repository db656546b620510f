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
		int losingMask = 0;
		int winningMask = 0;
		for (Card card : choice.cards) {
			// Cards the winning card beats go into winningMask, all others into losingMask.
			if (currentWinning.isBetterThan(card, game.trump())) {
				winningMask |= card.mask;
			} else {
				losingMask |= card.mask;
			}
		}
		// Any card not beaten goes to pickCardToPlay; only when every card is beaten is the
		// cheapest chosen.
		return losingMask != 0 ? estimate.pickCardToPlay(losingMask) : estimate.pickCheapestCard(winningMask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return true;
	}

}
