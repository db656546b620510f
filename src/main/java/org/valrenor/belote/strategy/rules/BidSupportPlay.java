/*
 * Plays the estimate's trump nine when we did not take, the asked suit is not trump and the nine
 * is a legal move. isApplicable rejects the play once the trump jack is seen or too many trumps
 * are out, and otherwise accepts it through several checks taken in order.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.BidStrategy;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class BidSupportPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		return estimate.trumpNine();
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		Card asked = game.askedCard();
		if (!game.weTook() && estimate.trumpNine().in(choice.legalMoves) && asked.suit != game.trump()) {
			// Rejected if the trump jack is already played, is in our hand, or is in partner's
			// estimated hand.
			if (estimate.trumpJack().in(game.played | game.currentHand() | estimate.partnerHand)) {
				return false;
			}
			int trumpCount = estimate.suitInfo(game.trump()).playedCount;
			// More than 3 trumps played always rejects. Exactly 3 rejects only if the current
			// player sits right after the trump bidder: bidder 3 gives (3+1)%4 = 0.
			if (trumpCount > 3) {
				return false;
			}
			int bidder = BidStrategy.findBidderOfSuit(game.bids(), game.trump());
			if (trumpCount == 3 && ((bidder + 1) % 4) == game.currentPlayerId) {
				return false;
			}
			// Position 3 accepts without the remaining checks.
			if (game.positionInRound() == 3) {
				return true;
			}
			if (estimate.noneHasPlayedSuit(asked.suit, estimate.nextPlayer, estimate.previousPlayer)) {
				return true;
			}
			if (BidStrategy.findBidderOfSuit(game.bids(), game.trump()) != estimate.nextPlayer) {
				return true;
			}
			// A null prediction falls through to the trump count: exactly two played accepts,
			// anything else returns false.
			Boolean predictWin = estimate.suitInfo(asked.suit).predictWin();
			if (predictWin == Boolean.FALSE) {
				return true;
			} else if (predictWin == Boolean.TRUE) {
				return false;
			}
			if (estimate.suitInfo(game.trump()).playedCount == 2) {
				return true;
			}
		}
		return false;
	}

}
