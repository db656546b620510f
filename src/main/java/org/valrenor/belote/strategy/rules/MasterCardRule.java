/*
 * Uses PlayStrategy.CardStrengthComparator over the choice's cards to rank the suit masters, and
 * returns null when none is found. Applicability also needs a non-trump card in hand, no
 * trump-lead decision, and either our trump control or a partner without extra trumps.
 */
package org.valrenor.belote.strategy.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;
import org.valrenor.belote.player.PlayStrategy;

// Plays the strongest non-trump master card once the partner took and trumps have been played.
public class MasterCardRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		List<Card> masters = new ArrayList<>(choice.cards.size());
		for (Card card : choice.cards)
			if (card.suit != handEstimate.game.trump() && card.isMasterForItsSuit(handEstimate.game.trump(), handEstimate.game.played))
				masters.add(card);
		if (!masters.isEmpty())
			return Collections.max(masters, new PlayStrategy.CardStrengthComparator(choice));
		else
			return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		if (!game.partnerTook())
			return false;
		if (!Card.hasSuit(game.trump(), handEstimate.game.played))
			return false;	// no trump played yet.
		if ((game.currentHand() & Card.all(game.trump())) == game.currentHand())
			return false; // holding only trumps.
		// A decision of either value hands the play to trump rules instead.
		if (handEstimate.trumpLeadDecision() != null)
			return false;
		return handEstimate.hasTrumpControl() || !handEstimate.partnerHasExtraTrumps();
	}
}
