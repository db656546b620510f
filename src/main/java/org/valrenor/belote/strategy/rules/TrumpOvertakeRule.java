/*
 * Trumps a non-trump lead when our team took, the partner is not winning and the choice has a
 * trump. It plays the top trump when the nine is wanted and exactly two trumps are held, else the
 * maxOfmins trump.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class TrumpOvertakeRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return (handEstimate.wantsTrumpNine() && handEstimate.suitInfo(game.trump()).inHand == 2) ? handEstimate.suitInfo(game.trump()).maxCard : Card.maxOfminsTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		Card askedCard = game.askedCard();
		if (askedCard.suit == game.trump())
			return false;
		if (game.currentWinnerId == game.partner())
			return false;
		if (!game.weTook())
			return false;
		if ((choice.mask & Card.all(game.trump())) == 0)
			return false;
		// Counts led-suit cards played so far. If that is at most our position in the round, the
		// rule applies.
		int playedSuitCount = Integer.bitCount(game.played & Card.all(askedCard.suit));
		if (playedSuitCount <= game.positionInRound())
			return true;
		// With exactly one more card, it scans every earlier round from this trick's first seat up
		// to ours, wrapping mod 4. For example, first seat 3 and current seat 1 gives seats 3, 0,
		// 1. It applies if any of those seats played the led suit.
		if (playedSuitCount == game.positionInRound() + 1)
			for (int rIndex = 0; rIndex < game.currentRound; rIndex++)
				for (int pIndex = game.currentFirstPlayerId; pIndex != (game.currentPlayerId + 1) % 4; pIndex++, pIndex %= 4)
					if (game.rounds[rIndex][pIndex].suit == askedCard.suit)
						return true;
		return false;
	}

}
