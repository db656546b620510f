package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class DefaultPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		return estimate.pickCheapestCard(choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		// Never applies while partner is winning.
		if (game.currentWinnerId == game.partner()) {
			return false;
		}
		int guaranteed;
		// Last to play, the set is Card.reverse of the current trick; otherwise played cards plus
		// cards common to the trick, the next player's exclusions and partner's hand.
		if (game.positionInRound() == 3) {
			guaranteed = Card.reverse(game.currentHand());
		} else {
			guaranteed = game.played | (game.currentHand() & estimate.excluded[estimate.nextPlayer] & estimate.partnerHand);
		}
		return game.winningCard().isGlobalMaster(game.trump(), guaranteed);
	}

}
