/*
 * Answers a led trump jack with the trump suit's maxCard from the hand estimate, once our side has
 * taken the contract.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class BestHeldCardRule extends CardStrategy
{
	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return handEstimate.suitInfo(game.trump()).maxCard;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		// Applies only while the trump nine is neither in our hand nor played, and the estimate
		// does not advise taking the trump lead.
		return game.askedCard() == handEstimate.trumpJack() && game.weTook() && !handEstimate.trumpNine().in(game.currentHand() | game.played) && !handEstimate.shouldTakeTrumpLead();
	}

}
