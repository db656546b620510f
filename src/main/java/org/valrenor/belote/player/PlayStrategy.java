/*
 * Chooses the card a computer player puts down during trick play. choose builds the candidates if
 * none are given and returns a lone candidate at once. Otherwise it dispatches on the seat's
 * position in the trick to a lead, second, third or fourth-seat routine. Each routine reads trump
 * state, suit knowledge and card safety from the HandEstimate held in the Choice. When no rule
 * fires, it falls back to chooseFallbackCard, chooseLowestCard or the estimate's pick methods.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.valrenor.belote.BidAnalysis;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.HandEstimate.SuitKnowledge;

public class PlayStrategy extends BasePlayer {

	/**
	 * Collections.max with this order prefers a non-trump over a trump. Across two non-trump suits
	 * it prefers a card that is master for its suit. Within trumps it prefers a non-master. Other
	 * ties are settled by trumpRank or mainRank. For example, with hearts as trump, a master spade
	 * beats a non-master club, and any spade beats any heart.
	 */
	public static class CardStrengthComparator implements Comparator<Card> {
		final Game game;
		
		public CardStrengthComparator(Choice choice) {
			game = choice.deal.game;
		}
		@Override
		public int compare(Card card1, Card card2) {
			if(card1.suit != card2.suit) {
				if(card1.suit==game.trump()) {
					return -1;
				}
				else if(card2.suit==game.trump()) {
					return 1;
				}
				else {
					boolean t1 = card1.isMasterForItsSuit(game.trump(), game.played); 
					boolean t2 = card2.isMasterForItsSuit(game.trump(), game.played);
					if(t1!=t2) {
						return t1 ? 1 : -1;
					}
				}
			}
			else if(card1.suit==game.trump()) {
				boolean t1 = card1.isMasterForItsSuit(game.trump(), game.played); 
				boolean t2 = card2.isMasterForItsSuit(game.trump(), game.played);
				if(t1!=t2) {
					return t2 ? 1 : -1;
				}				
			}
	    	int r1 = card1.suit==game.trump() ? card1.trumpRank : card1.mainRank;
	    	int r2 = card2.suit==game.trump() ? card2.trumpRank : card2.mainRank;
	    	return Integer.compare(r1, r2);
		}		
	}

	/**
	 * Same trump handling as the strength order. Across non-trump suits, master status is checked
	 * only when the two mainValues differ by at most one, and then the master card sorts lower;
	 * otherwise rank decides.
	 */
	public static class CardWeaknessComparator implements Comparator<Card> {
		final Game game;
		
		public CardWeaknessComparator(Choice choice) {
			game = choice.deal.game;
		}
		@Override
		public int compare(Card card1, Card card2) {
			if(card1.suit != card2.suit) {
				if(card1.suit==game.trump()) {
					return -1;
				}
				else if(card2.suit==game.trump()) {
					return 1;
				}
				else if(Math.abs(card1.mainValue-card2.mainValue)<=1) {
					boolean t1 = card1.isMasterForItsSuit(game.trump(), game.played); 
					boolean t2 = card2.isMasterForItsSuit(game.trump(), game.played);
					if(t1!=t2) {
						return t1 ? -1 : 1;
					}
				}
			}
			else if(card1.suit==game.trump()) {
				boolean t1 = card1.isMasterForItsSuit(game.trump(), game.played); 
				boolean t2 = card2.isMasterForItsSuit(game.trump(), game.played);
				if(t1!=t2) {
					return t2 ? 1 : -1;
				}				
			}
	    	int r1 = card1.suit==game.trump() ? card1.trumpRank : card1.mainRank;
	    	int r2 = card2.suit==game.trump() ? card2.trumpRank : card2.mainRank;
	    	return Integer.compare(r1, r2);
		}		
	}

	/**
	 * Leads a trump when our side took the contract, we hold trumps and a trump lead is not
	 * refused. Otherwise it tries the strongest safe side card, then a side master under trump
	 * control, then the partner's indirect call suit, and finally chooseFallbackCard.
	 */
	private Card chooseLeadCard(Choice choice) {
		HandEstimate deal = choice.deal;
		if(deal.game.weTook() 
				&& deal.hasTrumps() 
				&& !Boolean.FALSE.equals(deal.trumpLeadDecision())) {
			boolean trumpLead = deal.wantsTrumpNine() || (deal.trumpJack().in(deal.game.played | deal.game.currentHand()) 
							&& deal.shouldTakeTrumpLead());
			// trumps are still out unless all eight are known to be played or held by us and the partner
			boolean trumpsLeft = !trumpLead || !(Integer.bitCount((deal.game.currentHand() | deal.game.played | deal.guessedHand(deal.partner)) & Card.all(deal.game.trump())) + ((deal.wantsTrumpNine()&& !deal.trumpJack().in(deal.guessedHand(deal.partner))) ? 1 : 0) + ((deal.shouldTakeTrumpLead()&&!deal.trumpNine().in(deal.guessedHand(deal.partner))) ? 1 : 0) == 8);
			// With trumpLead set but the partner holding the lead, or with no trumps left, nothing
			// is returned here and the search moves on to the safe side cards.
			if(trumpLead && trumpsLeft) {
				if(!deal.partnerHasLead()) {
					// The jack is led only when we hold both jack and queen, shouldTakeTrumpLead
					// holds and the current player is the bidder; otherwise a lower trump goes.
					if(!deal.trumpJack().in(deal.game.currentHand()) || !deal.trumpQueen().in(deal.game.currentHand()) || !deal.shouldTakeTrumpLead() || deal.game.bestBid().getBidderId()!=deal.game.currentPlayerId) {
						Card maxOfminsTrumps = Card.maxOfminsTrump(deal.game.trump(), choice.mask);
						SuitKnowledge trumpsInfo = choice.deal.suitInfo(deal.game.trump());
						// maxOfmins is led unless it is already our top trump, or unless the next
						// unplayed trump above it is the jack and we are the bidder; in those
						// cases the smallest trump is led.
						if(maxOfminsTrumps!=trumpsInfo.maxCard && (maxOfminsTrumps.after(deal.game.trump(), deal.game.played)!=deal.trumpJack() || deal.game.bestBid().getBidderId()!=deal.game.currentPlayerId)) {
							return maxOfminsTrumps;
						}
						return trumpsInfo.minCard;
					}
					else {
						return deal.trumpJack();
					}
				}			
			}
			else if(trumpsLeft) {
				Card maxOfTrumps = Card.maxTrump(deal.game.trump(), choice.mask);
				if(maxOfTrumps.isGlobalMaster(deal.game.trump(), deal.game.played)) {
					return maxOfTrumps;
				}
				else {
					Card minOfTrumps = Card.minTrump(deal.game.trump(), choice.mask);
					// A non-master top trump is kept back; only a small trump with trumpRank under
					// 5 is led, otherwise control passes to the side-suit search.
					if(minOfTrumps.trumpRank<5) {
						return minOfTrumps;
					}
				}
			}
		}
		List<Card> candidates = new ArrayList<>();
		for(Card c : choice.cards) {
			// isSafeToPlay is three-valued, and only a definite TRUE counts; null or FALSE leaves
			// the card out.
			if(c.suit!=deal.game.trump() && Boolean.TRUE.equals(deal.isSafeToPlay(c))) {
				candidates.add(c);
			}
		}
		if(!candidates.isEmpty()) {
			return Collections.max(candidates, new CardStrengthComparator(choice));
		}
		// The single & evaluates hasTrumpControl even when the partner was not first bidder. candidates
		// is known to be empty at this point, so it is reused.
		if(deal.game.weTook() && deal.trumpLeadDecision()==null && deal.game.currentRound>1 && ((deal.game.bidSummary.firstBidder()==deal.game.partner()) & deal.hasTrumpControl())) {
			for(Card c : choice.cards) {
				if(c.suit!=deal.game.trump() && c.isMasterForItsSuit(deal.game.trump(), deal.game.played)) {
					candidates.add(c);
				}
			}
			if(!candidates.isEmpty()) {
				return Collections.max(candidates, new CardStrengthComparator(choice));
			}
		}
		char indirectCall = deal.game.getIndirectCall(deal.game.partner());
		// A space means the partner made no indirect call.
		if(indirectCall!=' ') {
			char suit = Game.indirectSuit(indirectCall);
			SuitKnowledge suitInfo = deal.suitInfo(suit);
			if(suitInfo.minCard!=null && suitInfo.minCard.in(choice.legalMoves) && !Boolean.TRUE.equals(suitInfo.predictWin())) {
				// The call is cleared before returning, so later leads no longer follow it.
				deal.game.clearIndirectCall(deal.game.partner());
				return suitInfo.minCard;
			}
		}
		return chooseFallbackCard(choice);
	}

	/**
	 * Second seat: discards cheaply behind an unbeatable card, ruffs low in some contracts, plays
	 * the strongest safe card, or tries to win with a top card or trump before falling back to
	 * chooseLowestCard.
	 */
	private Card chooseSecondCard(Choice choice) {
		HandEstimate deal = choice.deal;
		int cards = choice.mask;
		Game game = deal.game;
		final Card winningCard = game.winningCard();
		Card askedCard = game.askedCard();
		// Adds to the played cards those in excluded[nextPlayer] that are also in both currentHand
		// and partnerHand, when judging whether the winning card can still be beaten.
		int playedWithNext = deal.game.played | (deal.excluded[deal.nextPlayer] & game.currentHand() & deal.partnerHand);
		if(winningCard.isGlobalMaster(deal.game.trump(), playedWithNext)) {
			return deal.pickCheapestCard(cards);
		}
		if(askedCard.suit!=deal.game.trump() && deal.game.weTook()) {
			// Ruffs low only when we hold a legal trump and the asked card is the sole card of its
			// suit in played.
			if((choice.mask & Card.all(deal.game.trump()))!=0 && (deal.game.played & Card.all(askedCard.suit))==askedCard.mask) {
				return Card.minTrump(deal.game.trump(), choice.mask);
			}
		}
		List<Card> safeCards = new ArrayList<>();
		List<Card> unsafeCards = new ArrayList<>();
		for(Card c : choice.cards) {
			Boolean safe = deal.isSafeToPlay(c);
			if(Boolean.TRUE.equals(safe)) {
				safeCards.add(c);
			}
			else if(Boolean.FALSE.equals(safe)) {
				unsafeCards.add(c);
			}
		}
		if(!safeCards.isEmpty()) {
			return Collections.max(safeCards, new CardStrengthComparator(choice));
		}
		else if(unsafeCards.size()==choice.cards.size()) {
			return deal.pickCheapestCard(cards);
		}
		SuitKnowledge winningInfo = deal.suitInfo(winningCard.suit);
		SuitKnowledge trumpsInfo = deal.suitInfo(deal.game.trump());
		if(winningCard.suit!=deal.game.trump() && winningInfo.maxCard!=null && winningInfo.maxCard.isBetterThan(deal.game.winningCard(), deal.game.trump())) {
			// Our top card in the winning suit is played when the analysis returns FALSE for the
			// next player holding a better card of that suit.
			if((Boolean.FALSE.equals(winningInfo.nextFlag)||Boolean.FALSE.equals(deal.trumpLeadDecision())) && Boolean.FALSE.equals(BidAnalysis.analyzeBetterMains(game, winningInfo.maxCard, deal.countCards(deal.nextPlayer), deal.nextPlayer, deal.excluded, deal.guessedHands))) {
				return winningInfo.maxCard;
			}
			if(!(Boolean.TRUE.equals(winningInfo.nextFlag) && !Boolean.TRUE.equals(trumpsInfo.nextFlag)) && winningInfo.maxCard.isMasterForItsSuit(deal.game.trump(), deal.excluded[deal.nextPlayer]) && deal.noneHasPlayedSuit(winningInfo.suit, deal.nextPlayer, deal.nextPlayer)) {
				return winningInfo.maxCard;
			}
		}
		Card trumpStrongCard = Card.maxTrump(deal.game.trump(), cards);
		// The top trump is used only while the previous player is winning, it beats the current
		// card, and the analysis gives FALSE for the next player overtrumping.
		if(trumpStrongCard!=null && deal.game.currentWinnerId==deal.previousPlayer && trumpStrongCard.isBetterThan(deal.game.winningCard(), deal.game.trump()) && Boolean.FALSE.equals(BidAnalysis.analyzeBetterTrumps(game, trumpStrongCard, deal.countCards(deal.nextPlayer), deal.nextPlayer, deal.excluded, deal.guessedHands))) {
			return trumpStrongCard;
		}
		else if(deal.game.currentWinnerId==deal.partner && winningCard.suit!=deal.game.trump() && winningCard.isMasterForItsSuit(deal.game.trump(), deal.excluded[deal.nextPlayer]) && (Boolean.FALSE.equals(deal.trumpLeadDecision()) || !Boolean.TRUE.equals(winningInfo.nextFlag))) {
			return deal.pickBestCard(cards);
		}
		else {
			return chooseLowestCard(choice);
		}
	}
	
	/**
	 * Third seat follows the second-seat flow, adds the trump nine and bestTrumpOverride options,
	 * and ends with a priority scan over all candidates.
	 */
	private Card chooseThirdCard(Choice choice) {
		HandEstimate deal = choice.deal;
		int cards = choice.mask;
		Game game = deal.game;
		final Card winningCard = game.winningCard();
		Card askedCard = game.askedCard();
		// The partner's card counts as unbeatable once the partner hand and the cards excluded for
		// the next player are treated as out.
		if(deal.game.currentWinnerId==deal.game.partner() && winningCard.isGlobalMaster(deal.game.trump(), deal.partnerHand | deal.excluded[deal.nextPlayer])) {
			return deal.pickCardToPlay(choice.mask);
		}
		else if(deal.game.currentWinnerId!=deal.game.partner() && winningCard.isGlobalMaster(deal.game.trump(), deal.game.played | (deal.excluded[deal.nextPlayer] & game.currentHand() & deal.partnerHand))) {
			return deal.pickCheapestCard(cards);
		}
		List<Card> safeCards = new ArrayList<>();
		List<Card> unsafeCards = new ArrayList<>();
		for(Card c : choice.cards) {
			Boolean safe = deal.isSafeToPlay(c);
			if(Boolean.TRUE.equals(safe)) {
				safeCards.add(c);
			}
			else if(Boolean.FALSE.equals(safe)) {
				unsafeCards.add(c);
			}
		}
		if(!safeCards.isEmpty()) {
			return Collections.max(safeCards, new CardStrengthComparator(choice));
		}
		else if(unsafeCards.size()==choice.cards.size()) {
			return deal.pickCheapestCard(cards);
		}
		if(askedCard.suit==deal.game.trump() && deal.holdsTrumpNine() && deal.wantsTrumpNine()) {
			return deal.trumpNine();
		}
		SuitKnowledge winningInfo = deal.suitInfo(winningCard.suit);
		SuitKnowledge trumpsInfo = deal.suitInfo(deal.game.trump());
		if(winningCard.suit!=deal.game.trump() && winningInfo.maxCard!=null && winningInfo.maxCard.isBetterThan(deal.game.winningCard(), deal.game.trump())) {
			if(Boolean.FALSE.equals(winningInfo.nextFlag) || Boolean.FALSE.equals(deal.trumpLeadDecision()) && Boolean.FALSE.equals(BidAnalysis.analyzeBetterMains(game, winningInfo.maxCard, deal.countCards(deal.nextPlayer), deal.nextPlayer, deal.excluded, deal.guessedHands))) {
				return winningInfo.maxCard;
			}
			if(!(Boolean.TRUE.equals(winningInfo.nextFlag) && !Boolean.TRUE.equals(trumpsInfo.nextFlag)) && winningInfo.maxCard.isMasterForItsSuit(deal.game.trump(), deal.excluded[deal.nextPlayer]) && deal.noneHasPlayedSuit(winningInfo.suit, deal.nextPlayer, deal.nextPlayer)) {
				return winningInfo.maxCard;
			}
		}
		if(deal.game.currentWinnerId==deal.partner && winningCard.suit!=deal.game.trump() && winningCard.isMasterForItsSuit(deal.game.trump(), deal.excluded[deal.nextPlayer]) && (Boolean.FALSE.equals(deal.trumpLeadDecision()) || !Boolean.TRUE.equals(winningInfo.nextFlag))) {
			return deal.pickBestCard(cards);
		}
		else if(Card.hasSuit(deal.game.trump(), cards)) {
			Card trumpOverride = deal.bestTrumpOverride(cards);
			if(trumpOverride!=null) {
				return trumpOverride;
			}
		}
		// p = 10*(20-value)+10-inHand favours cheap cards in short suits, e.g. value 0 in a
		// three-card suit gives 207. Non-trumps get +10. A card that loses to an opponent's winner
		// goes in priorityCard2, which is returned first.
		Card priorityCard1 = null;
		int pc1Priority = 0;
		Card priorityCard2 = null;
		int pc2Priority = 0;
		for(Card c : choice.cards) {
			if(deal.game.currentWinnerId!=deal.game.partner() && winningCard.isBetterThan(c, game.trump())) {
				int p = 10*(20-c.value(game.trump())) + 10 - deal.suitInfo(c.suit).inHand;
				if(p>pc2Priority) {
					priorityCard2 = c;
					pc2Priority = p;
				}
			}
			else {
				int p = 10*(20-c.value(game.trump())) + 10 - deal.suitInfo(c.suit).inHand;
				if(c.suit!=deal.game.trump()) {
					p += 10;
				}
				if(p>pc1Priority) {
					priorityCard1 = c;
					pc1Priority = p;
				}
			}
		}
		if(priorityCard1==null && priorityCard2==null) {
			// Both are null only when no candidate reached a positive priority.
			throw new IllegalStateException();
		}
		return priorityCard2!=null ? priorityCard2 : priorityCard1;	
	}

	/**
	 * Fourth seat plays with full knowledge of the trick: it gives freely to a winning partner and
	 * otherwise separates cards that can take from those that cannot.
	 */
	private Card chooseFourthCard(Choice choice) {
		HandEstimate deal = choice.deal;
		Game game = deal.game;
		if(deal.game.currentWinnerId==deal.game.partner()) {
			return deal.pickCardToPlay(choice.mask);
		}
		// unbeatenMask collects cards the winning card does not beat, which are the cards that
		// can take the trick. beatenMask holds the cards that lose.
		int unbeatenMask = 0;
		int beatenMask = 0;
		for(Card c : choice.cards) {
			if(game.winningCard().isBetterThan(c, game.trump())) {
				beatenMask |= c.mask;
			}
			else {
				unbeatenMask |= c.mask;
			}
		}
		if(unbeatenMask!=0) {
			// Any card able to take the trick is preferred; only when none exists does the
			// cheapest losing card go.
			return deal.pickCardToPlay(unbeatenMask);
		}
		return deal.pickCheapestCard(beatenMask);
	}

	@Override
	protected Card choose(Game game, int legalMoves, Choice choice) {
		// A null choice is built from legalMoves, so callers may pass either.
		if(choice==null) {
			choice = buildCandidates(game, legalMoves);
		}
		if(choice.cards.isEmpty()) {
			throw new IllegalStateException("acs.isEmpty\n"+game);
		}
		else if(choice.cards.size()==1) {
			return choice.cards.get(choice.cards.size()-1);
		}
		switch(game.positionInRound()) {				
			case 0 :{
				return chooseLeadCard(choice);
			}
			case 1 : {	
				return chooseSecondCard(choice);
			}
			case 2: {
				return chooseThirdCard(choice);
			}
			case 3 : {
				return chooseFourthCard(choice);
			}
			default :
				throw new IllegalStateException();
			}
		}
	
	/**
	 * Starts from the cheapest card but switches to the top of its suit when that card is master
	 * with our and the partner's cards treated as out. The flags must allow it and fewer than five
	 * cards of the suit may be held or played, e.g. 3 held + 1 played = 4.
	 */
	protected Card chooseFallbackCard(Choice choice) {
		HandEstimate deal = choice.deal;
		int playedAndMine = deal.game.played | deal.game.currentHand() | deal.partnerHand;
		Card pc = deal.pickCheapestCard(choice.mask);
		if(deal.suitInfo(pc.suit).maxCard.isMasterForItsSuit(deal.game.trump(), playedAndMine)) {
			SuitKnowledge pcInfo = deal.suitInfo(pc.suit);
			SuitKnowledge tkInfo = deal.suitInfo(deal.game.trump());
			boolean okNext = !(Boolean.TRUE.equals(pcInfo.nextFlag) && !Boolean.TRUE.equals(tkInfo.nextFlag));
			boolean okPrevious = !Boolean.TRUE.equals(pcInfo.previousFlag) || Boolean.TRUE.equals(tkInfo.previousFlag);
			if(okNext && okPrevious && pcInfo.inHand+Integer.bitCount(deal.game.played & Card.all(pc.suit))<5) {
				return pcInfo.maxCard;
			}
		}
		// When the cheapest card's suit has partnerFlag TRUE but trumps do not, a cheap card of
		// another suit with mainRank under 7 is tried instead.
		if(deal.suitInfo(pc.suit).partnerFlag==Boolean.TRUE && deal.suitInfo(deal.game.trump()).partnerFlag!=Boolean.TRUE) {
			Card opc = deal.pickCheapestCard(Card.removeSuit(pc.suit, choice.mask));
			if(opc!=null && opc.mainRank<7) {
				return opc;
			}
		}
		return pc;
	}

	/**
	 * Scores every candidate with the same formula as the third seat, but starts from
	 * Integer.MIN_VALUE, so some card is always picked when choice.cards is non-empty.
	 */
	protected Card chooseLowestCard(Choice choice) {
		HandEstimate deal = choice.deal;
		int cards = choice.mask;
		Game game = deal.game;
		final Card winningCard = game.winningCard();
		Card askedCard = game.askedCard();
		int pc1Priority = Integer.MIN_VALUE;
		Card priorityCard1 = null;
		int pc2Priority = Integer.MIN_VALUE;
		Card priorityCard2 = null;
		for(Card c : choice.cards) {
			
			if(winningCard.isBetterThan(c, game.trump())) {
				int p = 10*(20-c.value(game.trump())) + 10 - deal.suitInfo(c.suit).inHand;
				SuitKnowledge suitInfo = choice.deal.suitInfo(c.suit);
				// In a two-card suit whose other card has trumpRank 5 and is not yet master, the
				// lower card is scored by that other card's value plus one.
				if(suitInfo.inHand==2 && suitInfo.maxCard!=c && suitInfo.maxCard.trumpRank==5 && !suitInfo.maxCard.isMasterForItsSuit(deal.game.trump(), deal.game.played)) {
					p = 1+10*(20-suitInfo.maxCard.value(game.trump())) + 10 - deal.suitInfo(c.suit).inHand;
				}
				if(p>pc2Priority) {
					priorityCard2 = c;
					pc2Priority = p;
				}
			}
			else {
				int p = 10*(20-c.value(game.trump())) + 10 - deal.suitInfo(c.suit).inHand;
				// A card that can still take the trick, has trumpRank 5 and is not master drops to
				// priority 0, or 10 outside trumps.
				if((c.trumpRank==5) && !c.isMasterForItsSuit(deal.game.trump(), deal.game.played)) {
					p = 0;
				}
				if(c.suit!=deal.game.trump()) {
					p += 10;
				}
				if(p>pc1Priority) {
					priorityCard1 = c;
					pc1Priority = p;
				}
			}
		}
		if(priorityCard1==null && priorityCard2==null) {
			throw new IllegalStateException();
		}
		// A losing card is preferred over a trumpRank 5 card that could take the trick, unless the
		// losing card also has trumpRank 5.
		if(priorityCard2!=null && priorityCard1!=null && priorityCard1.trumpRank==5 && priorityCard2.trumpRank!=5) {
			return priorityCard2;
		}
		return priorityCard1!=null ? priorityCard1 : priorityCard2;	
	}

}
