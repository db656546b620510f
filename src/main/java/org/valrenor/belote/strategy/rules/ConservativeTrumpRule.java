/*
 * Decides whether and which trump to play when our team took the contract. isApplicable rejects
 * hopeless cases, then follows the estimate's tri-state trumpLeadDecision, or falls back to
 * shouldHoldTrump when that is null. chooseCard splits on whether a trump lead is wanted. A wanted
 * lead is answered, when an opponent has the lead, with the jack, a maxOfmins trump or a low or
 * top trump. Otherwise it plays a global master or picks by trump rank. It returns null when no
 * branch picks a card.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public class ConservativeTrumpRule extends CardStrategy
{

	@Override
	public Card chooseCard(Choice choice, HandEstimate handEstimate, Game game)
	{
		Card card = null;
		boolean leadTrump;
		// The && binds tighter than ||. So the lead is wanted if the partner's nine is wanted, or
		// if the jack is held or played and the estimate advises taking the lead.
		leadTrump = handEstimate.wantsTrumpNine() || handEstimate.trumpJack().in(handEstimate.game.currentHand() | handEstimate.game.played) && handEstimate.shouldTakeTrumpLead();
		// Leading is pointless once all eight trumps are accounted for.
		boolean mayLeadTrump = !leadTrump || Integer.bitCount(Card.all(handEstimate.game.trump()) & (handEstimate.game.currentHand() | handEstimate.game.played | handEstimate.getExcluded(handEstimate.partner))) + ((handEstimate.wantsTrumpNine() && !handEstimate.trumpJack().in(handEstimate.getExcluded(handEstimate.partner))) ? 1 : 0) + ((handEstimate.shouldTakeTrumpLead() && !handEstimate.trumpNine().in(handEstimate.getExcluded(handEstimate.partner))) ? 1 : 0) != 8;
		if (leadTrump && mayLeadTrump)
		{
			if (handEstimate.opponentHasLead())
			{
				if (handEstimate.trumpJack().in(handEstimate.game.currentHand()))
				{
					// The held jack goes at once if the partner bid first, or if we also hold the
					// trump queen and should take the lead; otherwise we fall through to the
					// choice below.
					if (handEstimate.partnerBidFirst())
						return handEstimate.trumpJack();
					else if (handEstimate.trumpQueen().in(handEstimate.game.currentHand()) && handEstimate.shouldTakeTrumpLead())
						return handEstimate.trumpJack();
				}
				HandEstimate.SuitKnowledge trumpKnowledge = handEstimate.suitInfo(handEstimate.game.trump());
				Card minOfMinsTrump = Card.maxOfminsTrump(handEstimate.game.trump(), choice.mask);
				// The maxOfmins trump is used only if it is not our top trump and either the card
				// after it is not the jack or we are not the best bidder. It is played when our
				// top trump is master, counting the jack and nine as gone; otherwise the top trump
				// goes.
				if (minOfMinsTrump != trumpKnowledge.maxCard && (minOfMinsTrump.after(handEstimate.game.trump(), handEstimate.game.played) != handEstimate.trumpJack() || handEstimate.game.bestBid().getBidderId() != handEstimate.game.currentPlayerId))
					card = (trumpKnowledge.maxCard.isMasterForItsSuit(game.trump(), game.played | handEstimate.trumpJack().mask | handEstimate.trumpNine().mask)) ? minOfMinsTrump : trumpKnowledge.maxCard;
				else
					card = trumpKnowledge.minCard;
			}
		}
		else if (mayLeadTrump)
		{
			// Reached only when leadTrump is false, because mayLeadTrump is then always true. A
			// wanted lead with mayLeadTrump false leaves card null.
			Card maxTrump = Card.maxTrump(handEstimate.game.trump(), choice.mask);
			if (maxTrump.isGlobalMaster(handEstimate.game.trump(), handEstimate.game.played))
				card = maxTrump;
			else
			{
				Card minTrump = Card.minTrump(handEstimate.game.trump(), choice.mask);
				// Ranks below 5 count as low. With a low top trump, or more than two trumps and a
				// low lowest one, play the top trump when holding exactly two, else the lowest.
				if (maxTrump.trumpRank < 5 || (handEstimate.suitInfo(game.trump()).inHand > 2 && minTrump.trumpRank < 5))
				{
					if (handEstimate.suitInfo(game.trump()).inHand == 2)
						card = maxTrump;
					else
						card = minTrump;
				}
				else if (!handEstimate.trumpJack().in(game.played | game.currentHand()) && !handEstimate.trumpNine().in(game.played | game.currentHand()))
					card = maxTrump;
			}
		}
		return card;
	}

	/**
	 * isApplicable returns this result directly, so true lets chooseCard play a trump.
	 */
	private boolean shouldHoldTrump(Choice choice, HandEstimate handEstimate, Game game)
	{
		HandEstimate.SuitKnowledge trumpKnowledge = handEstimate.suitInfo(game.trump());
		if (trumpKnowledge.playedCount < 2)
			return true;

		// When flags or trump-overs mark both the next and the previous player as holding master
		// trumps, it returns false.
		boolean partnerMasterTrump = Boolean.TRUE.equals(trumpKnowledge.nextFlag) || handEstimate.partnerTrumpedOver(handEstimate.nextPlayer);
		boolean opponentMasterTrump = Boolean.TRUE.equals(trumpKnowledge.previousFlag) || handEstimate.partnerTrumpedOver(handEstimate.previousPlayer);
		if (partnerMasterTrump && opponentMasterTrump)
			return false;

		// The suit has eight trumps, so for example 3 held and 4 played leaves 1.
		int trumpLeft = 8 - (trumpKnowledge.inHand + trumpKnowledge.playedCount);
		// This is 1 when our top trump is not the global master, counting played and held cards.
		int trumpLeftNotMaster = (trumpKnowledge.maxCard.isGlobalMaster(game.trump(), game.played | game.currentHand())) ? 0 : 1;
		if (trumpLeft == 1 && trumpLeftNotMaster == 1 && game.bestBid().isCapot())
			return false;

		if (trumpKnowledge.inHand > 1)
			return true;

		// With 6 trumps played, or 5 and partnerFlag false, it returns false unless our top trump
		// is master and some non-trump suit has a master card not predicted to win.
		if (trumpKnowledge.playedCount == 6 || (trumpKnowledge.playedCount == 5 && Boolean.FALSE.equals(trumpKnowledge.partnerFlag)))
		{
			boolean shouldRiskLosingTrump = false;
			for (HandEstimate.SuitKnowledge suitKnowledge : handEstimate.getSuits())
				if (suitKnowledge.suit != game.trump())
					if (suitKnowledge.hasMasterCard() && !Boolean.TRUE.equals(suitKnowledge.predictWin()))
						shouldRiskLosingTrump = true;
			if (trumpLeftNotMaster == 1 || !shouldRiskLosingTrump)
				return false;
		}

		// With one trump left out and the partner having taken, it keeps playing trump unless the
		// partner has few trumps.
		if (trumpLeft == 1 && game.partnerTook())
			return !handEstimate.partnerHasFewTrumps();

		return true;
	}

	@Override
	public boolean isApplicable(Choice choice, HandEstimate handEstimate, Game game)
	{
		// Rejects when no trump is legal or the opponents took. It also rejects when the partner
		// took and has the lead, or the partner holds the nine while the jack is unseen and the
		// nine is not wanted.
		if (!Card.hasSuit(game.trump(), choice.legalMoves))
			return false;
		if (!game.weTook())
			return false;
		if (game.partnerTook() && handEstimate.partnerHasLead())
			return false;
		if (handEstimate.trumpNine().in(handEstimate.partnerHand) && !handEstimate.trumpJack().in(game.currentHand() | game.played | handEstimate.partnerHand) && !handEstimate.wantsTrumpNine())
			return false;

		if (Boolean.FALSE.equals(handEstimate.trumpLeadDecision()))
			return false;
		// A true decision applies in the first two rounds. Later it needs more than one trump
		// held, a master top trump, or partnerFlag false.
		if (Boolean.TRUE.equals(handEstimate.trumpLeadDecision()))
		{
			if (game.currentRound < 2)
				return true;
			HandEstimate.SuitKnowledge suitKnowledge = handEstimate.suitInfo(game.trump());
			if (suitKnowledge.inHand > 1 || suitKnowledge.maxCard.isMasterForItsSuit(game.trump(), game.played) || suitKnowledge.partnerFlag == Boolean.FALSE)
				return true;
		}
		else
			return shouldHoldTrump(choice, handEstimate, game);

		return false;
	}

}
