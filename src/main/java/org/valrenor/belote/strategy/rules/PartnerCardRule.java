/*
 * Plays the trump nine on a trump lead when our team took, we hold the nine and the estimate wants
 * it.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class PartnerCardRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		// Relies on isApplicable having confirmed through holdsTrumpNine that the nine is held.
		return handEstimate.trumpNine();
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		return game.weTook() && game.askedCard().suit == game.trump() && handEstimate.holdsTrumpNine() && handEstimate.wantsTrumpNine();
	}

}
