package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class AvoidTrumpOvertake extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		// Highest card we hold in the asked suit, ranked with trump taken into account.
		Card card = Card.max(game.askedCard().suit, game.currentHand(), game.trump());
		// Returned only if it is not master against partner's hand plus the next player's excluded
		// cards; otherwise null.
		if (!card.isMasterForItsSuit(game.trump(), estimate.partnerHand | estimate.excluded[estimate.nextPlayer])) {
			return card;
		}
		return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		// Applies only when partner is winning, we hold exactly two cards of the asked suit, and
		// partner's card passes isGlobalMaster.
		return game.currentWinnerId == game.partner() && estimate.suitInfo(game.askedCard().suit).inHand == 2 && game.winningCard().isGlobalMaster(game.trump(), estimate.partnerHand | estimate.excluded[estimate.nextPlayer]);
	}

}
