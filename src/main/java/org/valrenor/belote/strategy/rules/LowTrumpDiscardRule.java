/*
 * Plays the lowest trump on a trump lead when the opponents took the contract.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class LowTrumpDiscardRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return Card.minTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		if (game.askedCard().suit != game.trump())
			return false;
		if (handEstimate.trumpJack().in(game.played))
			return false;
		if (!handEstimate.hasTrumps())
			return false;
		if (game.weTook())
			return false;
		// The first bidder must sit right after us.
		return game.bidSummary.firstBidder() == game.nextPlayerId(game.currentPlayerId);
	}

}
