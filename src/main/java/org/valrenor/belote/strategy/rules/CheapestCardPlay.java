/*
 * Discards a low-value card and applies in every case. cheapestCardIn scores each held suit and
 * picks the lowest. chooseCard then steps away from a suit whose top card is contested, or from a
 * suit partner is flagged in while partner is not flagged in trump. It tries the second cheapest
 * card next, and as a last resort returns the max card of the suit being avoided.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;

public class CheapestCardPlay extends CardStrategy {

	/**
	 * A suit is contested when its max card is not the given card and is master given the mask. In
	 * addition, each neighbour flagged TRUE in the suit must also be flagged TRUE in trump.
	 */
	private boolean isContested(HandEstimate estimate, Card card, int mask) {
		SuitKnowledge suitInfo = estimate.suitInfo(card.suit);
		Card maxCard = suitInfo.maxCard;
		if (maxCard == card || !maxCard.isMasterForItsSuit(estimate.game.trump(), mask)) {
			return false;
		}
		SuitKnowledge trumpInfo = estimate.suitInfo(estimate.game.trump());
		boolean fullContested = true;
		fullContested &= !Boolean.TRUE.equals(suitInfo.nextFlag) || Boolean.TRUE.equals(trumpInfo.nextFlag);
		fullContested &= !Boolean.TRUE.equals(suitInfo.previousFlag) || Boolean.TRUE.equals(trumpInfo.previousFlag);
		return fullContested;
	}	
	
	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		Game g = estimate.game;
		// Cards known for the master tests: played cards, our hand and partner's estimated hand.
		int mask = g.played | g.currentHand() | estimate.partnerHand;
		
		Card lowest = cheapestCardIn(estimate, choice.mask);
		char suitToAvoid;
		if (!isContested(estimate, lowest, mask)) {
			// The lowest card is kept unless its suit has partnerFlag TRUE while the trump
			// partnerFlag is not TRUE.
			if (estimate.suitInfo(lowest.suit).partnerFlag != Boolean.TRUE || estimate.suitInfo(estimate.game.trump()).partnerFlag == Boolean.TRUE) {
				return lowest;
			}
			Card second = estimate.pickCheapestCard(Card.removeSuit(lowest.suit, choice.mask));
			// The second card is dropped if there is none, if its main rank is 7 or above, or if
			// it is trump. An uncontested non-trump card of main rank 5 is returned.
			if (second == null || second.mainRank >= 7 || second.suit == game.trump()) {
				return lowest;
			} else if (!isContested(estimate, second, mask)) {
				return second;
			}
			suitToAvoid = second.suit;
		} else {
			suitToAvoid = lowest.suit;
		}
		// Returns the highest card held in the avoided suit.
		return estimate.suitInfo(suitToAvoid).maxCard;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return true;
	}
	
	
	/**
	 * Lowest score wins; trump scores 100000, so it is picked only when no other held suit exists.
	 * An empty cards mask returns null; otherwise finding nothing throws.
	 */
	public Card cheapestCardIn(HandEstimate estimate, int cards) {
		Game g = estimate.game;
		Card cheapest = null;
		int min = Integer.MAX_VALUE;
		for (SuitKnowledge suitInfo : estimate.getSuits()) {
			// Suits not present in the cards mask are skipped.
			if (!Card.hasSuit(suitInfo.suit, cards)) {
				continue;
			}
			Card card;
			int value;
			if (suitInfo.suit != g.trump()) {
				card = suitInfo.minCard;
				value = card.value(g.trump()) + suitInfo.sumValue(g.trump());
				// When we did not take, this adds a 50-point penalty to a suit with two cards
				// played, whose max card has main rank 7 and is not yet master, and whose min card
				// is lower.
				if (!g.weTook() && suitInfo.playedCount == 2 && suitInfo.maxCard.mainRank == 7 && card.mainRank < 7 && !suitInfo.maxCard.isMasterForItsSuit(g.trump(), g.played)) {
					value += 50;
				}
			} else {
				card = Card.minTrump(g.trump(), cards);
				value = 100000;
			}
			// Strict less-than means a tie keeps the suit reached first in getSuits order.
			if (card != null && value < min) {
				cheapest = card;
				min = value;
			}
		}
		if (cheapest == null && cards != 0) {
			throw new IllegalStateException();
		}
		return cheapest;
	}
	
}
