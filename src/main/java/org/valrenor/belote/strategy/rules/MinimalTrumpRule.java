/*
 * Follows a trump lead when our team took, we hold trumps and exactly one trump has been played.
 * chooseCard picks among the jack, the maxOfmins trump, the top trump and the lowest trump,
 * depending on the held jack and nine and the estimate's wishes.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class MinimalTrumpRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		// With the jack: maxOfmins if we should take the lead, else the jack. Without it: if the
		// nine is wanted, maxOfmins when we hold it, else the top trump; otherwise the lowest
		// trump.
		if (handEstimate.holdsTrumpJack())
			if (handEstimate.shouldTakeTrumpLead())
				return Card.maxOfminsTrump(game.trump(), choice.mask);
			else
				return handEstimate.trumpJack();
		else
			if (handEstimate.wantsTrumpNine())
				if (handEstimate.holdsTrumpNine())
					return Card.maxOfminsTrump(game.trump(), choice.mask);
				else
					return Card.maxTrump(game.trump(), choice.mask);
			else
				return Card.minTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		return game.askedCard().suit == game.trump() && game.weTook() && handEstimate.hasTrumps() && handEstimate.suitInfo(game.trump()).playedCount == 1;
	}

}
