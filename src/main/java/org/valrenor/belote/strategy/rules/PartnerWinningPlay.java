/*
 * Applies when partner is winning with a card that is global master over partner's estimated hand
 * plus the next player's excluded cards. It then plays through pickCardToPlay over the whole
 * choice mask.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class PartnerWinningPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		return estimate.pickCardToPlay(choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return game.currentWinnerId == game.partner() && game.winningCard().isGlobalMaster(game.trump(), estimate.partnerHand | estimate.excluded[estimate.nextPlayer]);
	}

}
