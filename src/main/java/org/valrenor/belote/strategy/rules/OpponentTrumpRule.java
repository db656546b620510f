/*
 * Plays the lowest trump when the choice holds only trumps, we hold the trump jack, the best bid
 * came from the other team and the trump suit's bidder has played.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.BidStrategy;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class OpponentTrumpRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return Card.minTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		// Seat ids of equal parity are treated as one team, so ids 0 and 2 are partners.
		return (choice.mask & Card.all(game.trump())) == choice.mask && handEstimate.holdsTrumpJack() && game.bestBid().getBidderId() % 2 != game.currentPlayerId % 2 && game.hasPlayed(BidStrategy.findBidderOfSuit(game.bids(), game.trump()));
	}
}
