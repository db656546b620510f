/*
 * Sorts the choice's cards into safe and unsafe using isSafeToPlay, then leads the strongest or
 * the weakest safe card. The rule is skipped only when a non-trump suit was asked and partner is
 * winning with a card that is master given the played cards.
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
import org.valrenor.belote.player.PlayStrategy.CardWeaknessComparator;

public class BestTrumpLead extends CardStrategy {

	@Override
	public Card chooseCard(Choice choice, HandEstimate estimate, Game game) {
		List<Card> safeCards = new ArrayList<>();
		List<Card> unsafeCards = new ArrayList<>();
		// Cards whose safety is null go in neither list, so they affect only the size checks
		// below.
		for (Card card : choice.cards) {
			Boolean safe = estimate.isSafeToPlay(card);
			if (Boolean.TRUE.equals(safe)) {
				safeCards.add(card);
			} else if (Boolean.FALSE.equals(safe)) {
				unsafeCards.add(card);
			}
		}
		if (!safeCards.isEmpty()) {
			// If any card was left out as unsafe or unknown, the strongest safe card is taken. If
			// every card is safe, the weakness comparator's max is taken instead.
			Card lead = Collections.max(safeCards, safeCards.size() != choice.cards.size() ? new CardStrengthComparator(choice) : new CardWeaknessComparator(choice));
			Card asked = game.askedCard();
			// A master trump lead is swapped for Card.maxOfminsTrump when we took, a non-trump
			// suit was asked, and no more than positionInRound cards of that suit have been
			// played.
			if (lead.suit == game.trump() && asked.suit != game.trump() && game.weTook() && lead.isMasterForItsSuit(game.trump(), game.played) && (Integer.bitCount(game.played & Card.all(asked.suit)) <= game.positionInRound())) {
				lead = Card.maxOfminsTrump(game.trump(), choice.mask);
			}
			return lead;
		} else if (unsafeCards.size() == choice.cards.size()) {
			return estimate.pickCheapestCard(choice.mask);
		}
		return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate estimate, Game game) {
		return game.askedCard().suit == game.trump() || game.currentWinnerId != game.partner() || !game.winningCard().isMasterForItsSuit(game.trump(), game.played);
	}

}
