/*
 * Plays our max card in the winning card's suit, provided that suit is not trump, our card beats
 * the winner, and it is master against the next player's excluded set. The next player's flags
 * then decide.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;

public class WinningSuitFollow extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		return estimate.suitInfo(game.winningCard().suit).maxCard;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		if (game.winningCard().suit == game.trump()) {
			return false;
		}
		SuitKnowledge suitInfo = estimate.suitInfo(game.winningCard().suit);
		// The rule is ruled out if there is no max card or if the winner beats it.
		if (suitInfo.maxCard == null || game.winningCard().isBetterThan(suitInfo.maxCard, game.trump())) {
			return false;
		}
		if (!suitInfo.maxCard.isMasterForItsSuit(game.trump(), estimate.excluded[estimate.nextPlayer])) {
			return false;
		}
		// Accepts outright when the next player is flagged FALSE in the suit or TRUE in trump.
		if (!Boolean.FALSE.equals(suitInfo.nextFlag) && !Boolean.TRUE.equals(estimate.suitInfo(game.trump()).nextFlag)) {
			// With a null suit flag and no sign of the next player having played the suit, it
			// accepts. Otherwise it needs a null trump flag, partner's take and trump control.
			if (suitInfo.nextFlag == null) {
				if (estimate.noneHasPlayedSuit(suitInfo.suit, estimate.nextPlayer, estimate.nextPlayer)) {
					return true;
				}
			}
			return estimate.suitInfo(game.trump()).nextFlag == null && game.partnerTook() && estimate.hasTrumpControl();
		}
		return true;
	}

}
