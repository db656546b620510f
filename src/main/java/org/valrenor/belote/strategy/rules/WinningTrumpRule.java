/*
 * Plays our highest trump when it beats the trick's winning card and
 * BidAnalysis.analyzeBetterTrumps returns false. That analysis is given the previous player's card
 * count, the exclusions and the guessed hands.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.BidAnalysis;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class WinningTrumpRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		return Card.maxTrump(game.trump(), choice.mask);
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		Card maxChoice = Card.maxTrump(game.trump(), choice.mask);
		// The null check covers a choice without trumps, and Boolean.FALSE.equals treats a null
		// analysis as not applicable.
		return maxChoice != null && maxChoice.isBetterThan(game.winningCard(), game.trump())
			   && Boolean.FALSE.equals(BidAnalysis.analyzeBetterTrumps(game, maxChoice, handEstimate.countCards(handEstimate.previousPlayer), handEstimate.previousPlayer, handEstimate.excluded, handEstimate.guessedHands));
	}

}
