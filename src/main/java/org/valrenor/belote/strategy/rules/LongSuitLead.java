/*
 * Leads the max card of a non-trump suit we hold, choosing the suit by a priority built from the
 * estimate's flags. It applies after round 1 once at least four trumps are played, provided our
 * hand is not all trump and trump lead is not ruled out. If partner took, we must also have trump
 * control.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;

public class LongSuitLead extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		Card lead = null;
		int priority = -1;
		SuitKnowledge trumpInfo = estimate.suitInfo(game.trump());
		for (char suit : Card.suits) {
			if (suit == game.trump() || !Card.hasSuit(suit, game.currentHand())) {
				continue;
			}
			SuitKnowledge suitInfo = estimate.suitInfo(suit);
			// A suit is skipped if it has fewer than 3 unknown cards, or fewer than 4 without
			// partnerFlag TRUE, or if its max card is not master.
			if (suitInfo.unknownCount() < 3 || (suitInfo.unknownCount() < 4 && suitInfo.partnerFlag != Boolean.TRUE) || !suitInfo.maxCard.isMasterForItsSuit(game.trump(), game.played)) {
				continue;
			}
			// A neighbour flagged TRUE in the suit but FALSE in trump disqualifies the suit.
			if (suitInfo.nextFlag == Boolean.TRUE && Boolean.FALSE.equals(trumpInfo.nextFlag)) {
				continue;
			}
			if (suitInfo.previousFlag == Boolean.TRUE && Boolean.FALSE.equals(trumpInfo.previousFlag)) {
				continue;
			}
			// Penalty points come from the flags. For example, nextFlag FALSE (3) plus a null
			// previous flag with a null trump previous flag (1) gives 4.
			int unsafeCount = suitInfo.nextFlag == Boolean.TRUE && trumpInfo.nextFlag == null ? 1 : 0;
			unsafeCount += suitInfo.previousFlag == Boolean.TRUE && trumpInfo.previousFlag == null ? 1 : 0;
			unsafeCount += suitInfo.nextFlag == Boolean.FALSE ? 3 : 0;
			unsafeCount += suitInfo.previousFlag == Boolean.FALSE ? 3 : 0;
			unsafeCount += suitInfo.nextFlag == null ? (trumpInfo.nextFlag == Boolean.FALSE ? 2 : 0) + (trumpInfo.nextFlag == null ? 1 : 0): 0;
			unsafeCount += suitInfo.previousFlag == null ? (trumpInfo.previousFlag == Boolean.FALSE ? 2 : 0) + (trumpInfo.previousFlag == null ? 1 : 0) : 0;
			unsafeCount += suitInfo.partnerFlag == Boolean.TRUE ? 2 : 0;
			// The higher value wins. unsafeCount 4 with 5 unknown cards gives 4*10+5 = 45, and on
			// a tie the first suit is kept.
			int p = unsafeCount * 10 + (10 - suitInfo.unknownCount());
			if (p > priority) {
				priority = p;
				lead = suitInfo.maxCard;
			}
		}
		// Null when every suit was skipped.
		return lead;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		if (estimate.game.currentRound <= 1) {
			return false;
		}
		// Rejects a hand made only of trumps.
		if ((game.currentHand() & Card.all(game.trump())) == game.currentHand()) {
			return false;
		}
		if (Card.countCardOfSuit(game.trump(), game.played) < 4) {
			return false;
		}
		if (estimate.trumpLeadDecision() == Boolean.FALSE) {
			return false;
		}
		if (game.partnerTook() && !estimate.hasTrumpControl()) {
			return false;
		}
		return true;
	}

}
