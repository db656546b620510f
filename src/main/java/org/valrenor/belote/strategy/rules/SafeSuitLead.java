/*
 * Leads the strongest qualifying non-trump card by CardStrengthComparator, or returns null if none
 * qualifies. A suit qualifies when partner is flagged FALSE in it, both neighbours look risky, and
 * its highest unplayed card is in partner's estimated hand. The rule applies whenever our hand
 * holds a non-trump card.
 */
package org.valrenor.belote.strategy.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;
import org.valrenor.belote.player.PlayStrategy.CardStrengthComparator;

public class SafeSuitLead extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		List<Card> safe = new ArrayList<>(choice.cards.size());
		for (Card card : choice.cards) {
			if (card.suit != estimate.game.trump()) {
				SuitKnowledge suitInfo = estimate.suitInfo(card.suit);
				if (Boolean.FALSE.equals(suitInfo.partnerFlag)) {
					SuitKnowledge trumpInfo = estimate.suitInfo(game.trump());
					// A side is risky when that neighbour is flagged FALSE in the suit or TRUE in
					// trump. Both sides must be risky.
					boolean riskyTrumpTake =  Boolean.FALSE.equals(suitInfo.nextFlag) || Boolean.TRUE.equals(trumpInfo.nextFlag);
					boolean riskyTrumpCut =  Boolean.FALSE.equals(suitInfo.previousFlag) || Boolean.TRUE.equals(trumpInfo.previousFlag);
					if (riskyTrumpTake && riskyTrumpCut) {
						Card highest = Card.maxMain(card.suit, Card.all(card.suit) ^ game.played);
						// Qualifies only if the highest unplayed card of the suit is estimated to
						// be in partner's hand.
						if (highest != null && highest.in(estimate.partnerHand)) {
							safe.add(card);
						}
					}
				}
			}
		}
		if (!safe.isEmpty()) {
			return Collections.max(safe, new CardStrengthComparator(choice));
		}
		return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		// Not applicable when every held card is trump, and also when the hand is empty.
		return (game.currentHand() & Card.all(game.trump())) != game.currentHand();
	}

}
