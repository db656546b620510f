/*
 * Answers the partner's indirect call by playing the lowest card of the called suit. A space char
 * means no call is pending. Playing the card clears the partner's call, so each call is answered
 * at most once.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class IndirectCallRule extends CardStrategy
{
	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		HandEstimate.SuitKnowledge suitKnowledge = handEstimate.suitInfo(game.indirectSuit(handEstimate.game.getIndirectCall(handEstimate.game.partner())));
		Card card = suitKnowledge.minCard;
		// Returns null, leaving the call pending, when no card of the suit is held, it is not
		// legal, or the suit is predicted to win.
		if (card != null && card.in(choice.legalMoves) && !Boolean.TRUE.equals(suitKnowledge.predictWin()))
		{
			handEstimate.game.clearIndirectCall(handEstimate.game.partner());
			return suitKnowledge.minCard;
		}
		else
			return null;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		char indirectCall = handEstimate.game.getIndirectCall(handEstimate.game.partner());
		if (indirectCall == ' ')
			return false;
		char suit = game.indirectSuit(indirectCall);
		// If our team took, the rule is skipped when the partner's guessed hand holds the
		// main-rank 8 card of the suit.
		return !game.weTook() || !Card.getByMainRank(suit, 8).in(handEstimate.guessedHand(game.partner()));
	}
}
