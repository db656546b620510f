/*
 * Leads the strongest non-trump card that isSafeToPlay marks safe, ranked by
 * CardStrengthComparator, and returns null if none is. It applies only while our hand holds a
 * non-trump card.
 */
package org.valrenor.belote.strategy.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.PlayStrategy.CardStrengthComparator;

public class TrumpHoldingPlay extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		List<Card> safe = new ArrayList<>(choice.cards.size());
		for (Card card : choice.cards) {
			// A null safety result counts as not safe here.
			if (card.suit != estimate.game.trump() && Boolean.TRUE.equals(estimate.isSafeToPlay(card))) {
				safe.add(card);
			}
		}
		if (!safe.isEmpty()) {
			return Collections.max(safe, new CardStrengthComparator(choice));
		}
		return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return (game.currentHand() & Card.all(game.trump())) != game.currentHand();
	}

}
