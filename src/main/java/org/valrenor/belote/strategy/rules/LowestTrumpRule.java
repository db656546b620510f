/*
 * Follows a trump lead with the lowest trump while we hold the trump nine and the opponents' team
 * bid.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class LowestTrumpRule extends CardStrategy
{
	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return Card.minTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		// The trump jack must still be out.
		if (handEstimate.trumpJack().in(game.played))
			return false;
		if (!handEstimate.holdsTrumpNine())
			return false;
		if (game.askedCard().suit != game.trump())
			return false;
		if (game.isInMyTeam(game.bidSummary.bidderTeam()))
			return false;
		// The first bidder must not be the player who led this round.
		return game.bidSummary.firstBidder() != game.currentFirstPlayerId;
	}

}
