/*
 * Estimates the other three players' hands from per-seat excluded masks, then uses that knowledge
 * to judge and choose the current player's card in a four-seat trick game with a trump suit. The
 * constructor works out the seat numbers, the played mask as of the start of the trick, and a
 * guessed hand per seat. Unless the game is a copy, it checks these against the real hands.
 * Per-suit knowledge is built lazily by getSuits and shared by the decision and pick methods.
 * isSafeToPlay sends each card to one seat-specific decision and memoizes the three-valued answer
 * by card id, while the pick methods score the cards of a mask and return one.
 */
package org.valrenor.belote.player;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.valrenor.belote.BidAnalysis;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class HandEstimate {

	public Game game;

	public final int nextPlayer;
	public final int previousPlayer;
	public final int partner;

	/**
	 * Per-seat masks, indexed by player id and kept by reference. When the game is not a copy, the
	 * constructor requires each other player's real hand to share no bit with its entry.
	 */
	public final int[] excluded;
	private final List<SuitKnowledge> suits = new ArrayList<>(4);
	/**
	 * Per-seat guessed hands. The current player's entry is the real hand; for the other seats,
	 * the constructor requires each guess to be a subset of the real hand in non-copy games.
	 */
	public final int[] guessedHands = new int[4];

	/**
	 * Played mask with the current trick's cards toggled out; getPlayedMask recomputes it when it
	 * is zero after the first round.
	 */
	private int playedMaskCache;
	/**
	 * -1 means not yet computed, because 0 is a valid computed bonus.
	 */
	private int trickBonusCache = -1;
	/**
	 * Memo for isSafeToPlay, indexed by card id: 0 means not computed, 1 is FALSE, 2 is TRUE and 3
	 * is a computed null.
	 */
	private final int[] cardDecisions = new int[32];
	public final int partnerHand;

	/**
	 * Ply index at which all three other hands were exactly guessed, or 0 when they were not.
	 */
	public final int knownSince;

	public HandEstimate(Game game, int[] excluded) {
		super();
		this.game = game;
		// Seats run modulo 4, so for current player 0 the next player is 1 and the previous player
		// is (1 + 2) % 4 = 3.
		this.nextPlayer = (game.currentPlayerId + 1) % 4;
		this.previousPlayer = (nextPlayer + 2) % 4;
		partner = game.partner();
		this.excluded = excluded;
		playedMaskCache = computePlayed(game);

		guessedHands[game.currentPlayerId] = game.currentHand();
		int nbKnownHands = 0;
		for (int playerId = 0; playerId < 4; playerId++) {
			if (playerId != game.currentPlayerId) {
				// Starts from the reverse of this seat's own excluded mask, then keeps only the
				// bits set in every other seat's excluded mask.
				guessedHands[playerId] = Card.reverse(excluded[playerId]);
				for (int otherPlayerId = 0; otherPlayerId < 4; otherPlayerId++) {
					if (otherPlayerId != playerId) {
						guessedHands[playerId] &= excluded[otherPlayerId];
					}
				}
				// This check and the next one need the real hands, so they run only when the game
				// is not a copy.
				if (!game.copy && (game.hand(playerId) & excluded[playerId]) != 0) {
					throw new IllegalStateException("Wrong guess on hands - excluded");
				}
				if (!game.copy && (game.hand(playerId) | guessedHands[playerId]) != game.hand(playerId)) {
					throw new IllegalStateException("Wrong guess on hands - hands");
				}
				// A guess equal to the real hand counts as a known hand; reaching 3 means every
				// opponent and the partner are fully determined.
				if (game.hand(playerId) == guessedHands[playerId]) {
					nbKnownHands++;
				}
			}
		}
		partnerHand = guessedHands[partner];
		if (nbKnownHands == 3) {
			// For example, a current round of 5 at position 2 gives knownSince = 5 * 4 + 2 = 22.
			knownSince = game.currentRound * 4 + game.positionInRound();
		} else {
			knownSince = 0;
		}
	}

	/**
	 * Walks positionInRound seats clockwise from the trick's first player and XORs each played
	 * card's mask out of game.played. For example, with position 2 and first player 3, it toggles
	 * the cards of seats 3 and 0.
	 */
	private int computePlayed(Game game) {
		int playedAtRound = game.played;
		int currentPlayer = game.currentFirstPlayerId;
		for (int pos = 0; pos < game.positionInRound(); ++pos) {
			playedAtRound = playedAtRound ^ game.rounds[game.currentRound][currentPlayer].mask;
			++currentPlayer;
			currentPlayer = currentPlayer % 4;
		}
		return playedAtRound;
	}

	/**
	 * Compares by identity, so only the canonical Boolean constants are flipped. null stays null,
	 * and any other Boolean instance throws.
	 */
	private Boolean negate(Boolean bool) {
		if (bool == null) {
			return null;
		}
		if (bool == TRUE) {
			return FALSE;
		}
		if (bool == FALSE) {
			return TRUE;
		}
		throw new IllegalStateException();
	}

	/**
	 * Appends one SuitKnowledge per suit in Card.suits order. suitInfo indexes the list by
	 * Card.suitId, so the two orders must agree.
	 */
	private void buildSuitInfo() {
		for (char suit : Card.suits) {
			int played = Integer.bitCount(game.played & Card.all(suit));
			int inHand = Integer.bitCount(game.currentHand() & Card.all(suit));
			// Each flag is the negated analyzeSuitMask result for that seat. The checks below
			// require TRUE to mean the seat holds no card of the suit and FALSE to mean it holds
			// at least one.
			Boolean partnerStatus = negate(BidAnalysis.analyzeSuitMask(game, suit, countCards(partner), partner, excluded, guessedHands));
			Boolean nextStatus = negate(BidAnalysis.analyzeSuitMask(game, suit, countCards(nextPlayer), nextPlayer, excluded, guessedHands));
			Boolean previousStatus = negate(BidAnalysis.analyzeSuitMask(game, suit, countCards(previousPlayer), previousPlayer, excluded, guessedHands));
			Card min = suit == game.trump() ? Card.minTrump(suit, game.currentHand()) : Card.minMain(suit, game.currentHand());
			Card max = suit == game.trump() ? Card.maxTrump(suit, game.currentHand()) : Card.maxMain(suit, game.currentHand());
			suits.add(new SuitKnowledge(suit, played, inHand, partnerStatus, nextStatus, previousStatus, min, max));
			// In non-copy games, a flag that contradicts the real hand throws, for each of the
			// three seats and both flag values.
			if (!game.copy &&
					partnerStatus == TRUE
					&& (game.hand(partner)
							& Card.all(suit)) != 0) {
				throw new IllegalStateException();
			}
			if (!game.copy &&
					nextStatus == TRUE
					&& (game.hand(nextPlayer)
							& Card.all(suit)) != 0) {
				throw new IllegalStateException();
			}
			if (!game.copy &&
					previousStatus == TRUE
					&& (game.hand(previousPlayer)
							& Card.all(suit)) != 0) {
				throw new IllegalStateException();
			}
			if (!game.copy &&
					partnerStatus == FALSE
					&& (game.hand(partner) & Card.all(suit)) == 0) {
				throw new IllegalStateException();
			}
			if (!game.copy &&
					nextStatus == FALSE
					&& (game.hand(nextPlayer)
							& Card.all(suit)) == 0) {
				throw new IllegalStateException();
			}
			if (!game.copy &&
					previousStatus == FALSE
					&& (game.hand(previousPlayer)
							& Card.all(suit)) == 0) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Scans completed rounds first, then the current trick only if the player has already played
	 * in it; cards are compared by reference.
	 */
	private boolean hasPlayedCardBy(Card card, int player) {
		boolean result = false;
		for (int i = 0; i < game.currentRound; i++) {
			if (game.rounds[i][player] == card) {
				return true;
			}
		}
		if (game.hasPlayed(player)) {
			result = game.rounds[game.currentRound][player] == card;
		}
		return result;
	}

	/**
	 * Returns the trump flag for one of the three other seats (TRUE means void in trumps); the
	 * current player's own id throws.
	 */
	private Boolean trumpStatusFor(int player) {
		SuitKnowledge trumpSuitInfo = suitInfo(game.trump());
		if (player == game.partner()) {
			return trumpSuitInfo.partnerFlag;
		} else if (player == nextPlayer) {
			return trumpSuitInfo.nextFlag;
		} else if (player == previousPlayer) {
			return trumpSuitInfo.previousFlag;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Used only when our side took. A trump nine in the partner's excluded mask rules it out, and
	 * a nine in the partner's guessed hand settles it.
	 */
	public boolean shouldTakeTrumpLead() {
		if (!game.weTook()) {
			return false;
		}
		if (trumpNine().in(excluded[partner])) {
			return false;
		}
		if (trumpNine().in(partnerHand)) {
			return true;
		}
		// When the partner bid first, a first delta of at least 20 is enough. When someone else
		// bid first, a second delta of 0 or a first delta of exactly 20 answers false.
		if (game.bidSummary.firstBidder() == game.partner()) {
			if (game.bidSummary.firstDelta() >= 20) {
				return true;
			}
		} else {
			if (game.bidSummary.secondDelta() == 0) {
				return false;
			}
			if (game.bidSummary.firstDelta() == 20) {
				return false;
			}
		}
		// Otherwise it depends on the trump jack: if it is already played, the answer is true
		// unless the partner played it; if not, the answer is whether we hold it.
		if (trumpJack().in(game.played)) {
			return !hasPlayedCardBy(trumpJack(), game.partner());
		}
		return trumpJack().in(game.currentHand());
	}

	/**
	 * Precondition: the partner must be the first bidder, or this throws.
	 */
	public boolean partnerHasFewTrumps() {
		int partnerId = game.partner();
		if (game.bidSummary.firstBidder() != partnerId) {
			throw new IllegalStateException("Le partenaire doit être le premier bidder");
		}
		boolean jackPlayed = false;
		boolean ninePlayed = false;
		int nbAtouParenaire = 0;
		// Counts the partner's trumps in completed rounds and notes the cards of trump rank 8 and
		// 7, which trumpJack and trumpNine also return.
		for (int i = 0; i < game.currentRound; i++) {
			Card card = game.rounds[i][partnerId];
			if (card != null) {
				if (card.suit == game.trump()) {
					nbAtouParenaire++;
					if (card.trumpRank == 8) {
						jackPlayed = true;
					}
					if (card.trumpRank == 7) {
						ninePlayed = true;
					}
				}
			}
		}
		// True with 0 or 1 trumps played, or with exactly 2 that are not both ranks 8 and 7. Two
		// trumps that are ranks 8 and 7, or three or more trumps, give false.
		if (nbAtouParenaire < 2) {
			return true;
		} else {
			if (nbAtouParenaire == 2 && (!jackPlayed || !ninePlayed)) {
				return true;
			}

		}
		return false;
	}

	public boolean partnerBidFirst() {
		return game.bidSummary.firstBidder() == game.partner();
	}

	/**
	 * Compares the unknown trumps with 3 minus the partner's trumps already played. For example, 1
	 * played and 3 unknown gives 3 > 2, so the result is true.
	 */
	public boolean partnerHasExtraTrumps() {
		SuitKnowledge suitInfo = suitInfo(game.trump());
		boolean partnerHasExtraTrumps = false;
		int nbPartnerAtouCoupe = 0;
		for (int i = 0; i < game.currentRound; i++) {
			if (game.rounds[i][game.partner()].suit == game.trump()) {
				nbPartnerAtouCoupe++;
			}
		}

		if (suitInfo.unknownCount() > 3 - nbPartnerAtouCoupe) {
			partnerHasExtraTrumps = true;
		}
		return partnerHasExtraTrumps;
	}

	/**
	 * Position 3 answers whether the partner is winning now. Position 2 answers TRUE only when the
	 * partner wins with a card that is a global master over partnerHand | excluded[nextPlayer];
	 * otherwise it falls through to null, like positions 0 and 1.
	 */
	public Boolean endGameBonus() {
		int positionInRound = game.positionInRound();
		switch (positionInRound) {
		case 3:
			return game.currentWinnerId == partner ? TRUE : FALSE;
		case 2:
			if (game.currentWinnerId == partner && game.winningCard().isGlobalMaster(game.trump(), partnerHand | excluded[nextPlayer])) {
				return TRUE;
			}
		case 1:
		case 0:
			return null;
		}
		throw new IllegalStateException();
	}

	/**
	 * Reads only the trump flags. At positions 1 and 2, the next player holding trumps gives TRUE,
	 * being void gives FALSE, and unknown gives null.
	 */
	public Boolean trumpLeadDecision() {
		int positionInRound = game.positionInRound();
		switch (positionInRound) {
		case 3:
			return FALSE;
		case 2:
		case 1: {
			SuitKnowledge trumpInfo = suitInfo(game.trump());
			if (FALSE.equals(trumpInfo.nextFlag)) {
				return TRUE;
			} else if (TRUE.equals(trumpInfo.nextFlag)) {
				return FALSE;
			} else {
				return null;
			}
		}
		// When leading, either opponent known to hold trumps gives TRUE, both known void give
		// FALSE, and any other mix gives null.
		case 0: {
			SuitKnowledge trumpInfo = suitInfo(game.trump());
			if (!FALSE.equals(trumpInfo.nextFlag) && !FALSE.equals(trumpInfo.previousFlag)) {
				if (TRUE.equals(trumpInfo.nextFlag) && TRUE.equals(trumpInfo.previousFlag)) {
					return FALSE;
				} else {
					return null;
				}
			} else {
				return TRUE;
			}
		}
		}
		throw new IllegalStateException();
	}

	/**
	 * The parameter is passed to maxTrump as a card mask. A
	 * trump is returned only when the opponents took the contract, the best such trump has trump
	 * rank 5 or more, and some card reached by after() is outside the remaining mask.
	 */
	public Card bestTrumpOverride(int cards) {
		// A null result means no override; every early exit below returns that null.
		if (game.weTook()) {
			return null;
		}
		Card bestTrump = Card.maxTrump(game.trump(), cards);
		Card bestTrumpOverride = null;
		if (bestTrump != null && bestTrump.trumpRank >= 5) {
			int betterSmallTrump = 0;
			// Follows the after() chain below the best trump and gathers each card missing from
			// the remaining mask for this seat.
			Card smallTrump = bestTrump.after(game.trump());
			int allTrumpRemainingAtLastRound = getRemainingMask();
			while (smallTrump != null) {
				if (!smallTrump.in(allTrumpRemainingAtLastRound)) {
					betterSmallTrump |= smallTrump.mask;
				}
				smallTrump = smallTrump.after(game.trump());
			}
			// With no such card, the override is skipped. It is also skipped when leading or when
			// the next player bid first.
			if (betterSmallTrump == 0) {
				return bestTrumpOverride;
			}
			if (game.positionInRound() == 0) {
				return bestTrumpOverride;
			}
			if (game.bidSummary.firstBidder() == nextPlayer) {
				return bestTrumpOverride;
			}
			// Returns the best trump only when the first delta is at least 20 or the second delta
			// is 0.
			if (game.bidSummary.firstDelta() >= 20) {
				return bestTrump;
			}
			if (game.bidSummary.secondDelta() == 0) {
				return bestTrump;
			}
		}
		return bestTrumpOverride;
	}

	public Boolean isSafeToPlay(Card card) {
		// Answers from the memo first. A stored 3 returns null, which lets an inconclusive result
		// be cached without recomputation.
		switch (cardDecisions[card.id]) {
		case 1:
			return FALSE;
		case 2:
			return TRUE;
		case 3:
			return null;
		}
		Boolean result = null;
		int positionInRound = game.positionInRound();
		switch (positionInRound) {
		case 0:
			result = leadDecision(card);
			break;
		case 1:
			result = secondSeatDecision(card);
			break;
		case 2:
			result = thirdSeatDecision(card);
			break;
		case 3:
			result = lastSeatDecision(card);
			break;
		default:
			throw new IllegalStateException();
		}
		// Stores by identity against TRUE. The seat methods return canonical constants, including
		// the autoboxed true in thirdSeatDecision.
		if (result == null) {
			cardDecisions[card.id] = 3;
		} else if (result == TRUE) {
			cardDecisions[card.id] = 2;
		} else {
			cardDecisions[card.id] = 1;
		}
		return result;
	}

	/**
	 * Preconditions, checked first: both opponents' common excluded mask must cover all played
	 * cards and the whole current hand, or this throws.
	 */
	public Boolean leadDecision(Card card) {
		int excludedCommun = excluded[nextPlayer] & excluded[previousPlayer];
		if ((excludedCommun & game.played) != game.played) {
			throw new IllegalStateException();
		}
		if ((game.currentHand() & excludedCommun) != game.currentHand()) {
			throw new IllegalStateException();
		}
		// TRUE when the card beats everything not in the partner's guessed hand or in both
		// opponents' common excluded mask.
		if (card.isGlobalMaster(game.trump(), partnerHand | excludedCommun)) {
			return TRUE;
		}
		SuitKnowledge trumpInfo = suitInfo(game.trump());
		// For a trump lead, the answer is FALSE if the partner is judged to lack better trumps. It
		// is also FALSE if the top trump outside the partner's excluded mask is beaten by the
		// previous player or met with trumps by the next player.
		if (card.suit == game.trump()) {
			int allOtherTrumps0 = card.mask | Card.reverse(excluded[partner]);
			Boolean hasBetterTrumpsP = BidAnalysis.analyzeBetterTrumps(game, card, countCards(partner), partner, excluded, guessedHands);
			if (FALSE.equals(hasBetterTrumpsP)) {
				return FALSE;
			}
			Card highestTrump1 = Card.maxTrump(game.trump(), allOtherTrumps0);
			if (TRUE.equals(BidAnalysis.analyzeBetterTrumps(game, highestTrump1, countCards(previousPlayer), previousPlayer, excluded, guessedHands))) {
				return FALSE;
			}
			if (TRUE.equals(BidAnalysis.analyzeTrumps(game, highestTrump1, countCards(nextPlayer), nextPlayer, excluded, guessedHands))) {
				return FALSE;
			}
		} else {
			SuitKnowledge suitInfo = suitInfo(card.suit);
			// The partner either holds the suit or is void in trumps. If an opponent is then void
			// in the suit but holds trumps, the lead is FALSE.
			boolean partnerNearlySurelyControls = FALSE.equals(suitInfo.partnerFlag) || TRUE.equals(trumpInfo.partnerFlag);
			if (partnerNearlySurelyControls && TRUE.equals(suitInfo.nextFlag) && FALSE.equals(trumpInfo.nextFlag)) {
				return FALSE;
			}
			if (partnerNearlySurelyControls && TRUE.equals(suitInfo.previousFlag) && FALSE.equals(trumpInfo.previousFlag)) {
				return FALSE;
			}
			// Each boolean is true when that opponent holds the suit or is void in trumps, so
			// neither can ruff.
			boolean opponentLikelySureOfTrump = FALSE.equals(suitInfo.nextFlag) || TRUE.equals(trumpInfo.nextFlag);
			boolean previousLikelySureOfTrump = FALSE.equals(suitInfo.previousFlag) || TRUE.equals(trumpInfo.previousFlag);
			if (opponentLikelySureOfTrump && previousLikelySureOfTrump && card.isMasterForItsSuit(game.trump(), partnerHand | excludedCommun)) {
				return TRUE;
			}
			// If neither opponent can ruff, the answer is TRUE when the partner is judged to hold
			// the top card of the suit outside the opponents' common excluded mask.
			if (opponentLikelySureOfTrump && previousLikelySureOfTrump) {
				int allOtherOtherTrumps = card.mask | Card.reverse(excludedCommun);
				Card highestTrump = Card.maxMain(card.suit, allOtherOtherTrumps);
				if (TRUE.equals(BidAnalysis.analyzeMains(game, highestTrump, countCards(partner), partner, excluded, guessedHands))) {
					return TRUE;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param card
	 * @return null pour tenter le coup
	 */
	public Boolean secondSeatDecision(Card card) {
		// Compares from the viewpoint of whichever of card and the current winner is stronger.
		Card strongerCard = card;
		if (game.winningCard().isBetterThan(card, game.trump())) {
			strongerCard = game.winningCard();
		}
		// TRUE when our card would win against all cards outside excluded[nextPlayer] |
		// partnerHand. FALSE when the current winner is unbeatable given what the partner cannot
		// hold.
		if (strongerCard == card) {
			if (card.isGlobalMaster(game.trump(), excluded[nextPlayer] | partnerHand)) {
				return TRUE;
			}
		}
		if (strongerCard == game.winningCard()) {
			if (game.winningCard().isGlobalMaster(game.trump(), excluded[partner])) {
				return FALSE;
			}
		}
		// On a trump lead, the answer is TRUE if the partner is judged to beat the top trump the
		// next player may hold. It is FALSE if the next player can meet the top trump the partner
		// may hold.
		if (game.askedCard().suit == game.trump()) {
			int allOtherTrumps0 = strongerCard.mask | Card.reverse(excluded[nextPlayer]);
			Card highestTrump1 = Card.maxTrump(game.trump(), allOtherTrumps0);
			if (TRUE.equals(BidAnalysis.analyzeBetterTrumps(game, highestTrump1, countCards(partner), partner, excluded, guessedHands))) {
				return TRUE;
			}
			Card highestTrump2 = Card.maxTrump(game.trump(), strongerCard.mask | Card.reverse(excluded[partner]));
			if (TRUE.equals(BidAnalysis.analyzeTrumps(game, highestTrump2, countCards(nextPlayer), nextPlayer, excluded, guessedHands))) {
				return FALSE;
			}
		} else {
			// Both suit flags follow buildSuitInfo's meaning: TRUE is void and FALSE holds the
			// suit.
			SuitKnowledge suitInfo = suitInfo(game.askedCard().suit);
			SuitKnowledge trumpInfo = suitInfo(game.trump());
			boolean partnerLikelyWinning = FALSE.equals(suitInfo.partnerFlag) || TRUE.equals(trumpInfo.partnerFlag);
			boolean partnerLikelySureOfTrump = TRUE.equals(suitInfo.partnerFlag) && FALSE.equals(trumpInfo.partnerFlag);

			boolean opponentLikelySureOfTrump = FALSE.equals(suitInfo.nextFlag) || TRUE.equals(trumpInfo.nextFlag);
			boolean nextLikelySureOfSuit = card == strongerCard && TRUE.equals(suitInfo.nextFlag) && FALSE.equals(trumpInfo.nextFlag);
			// The answer is FALSE when we would be winning and the next player is void in the led
			// suit but holds trumps. For a trump card, the next player must also be judged to hold
			// a better trump.
			if (partnerLikelyWinning && nextLikelySureOfSuit && (card.suit != game.trump() || TRUE.equals(BidAnalysis.analyzeBetterTrumps(game, card, countCards(nextPlayer), nextPlayer, excluded, guessedHands)))) {
				// These checks run only in non-copy games and throw when the real hands contradict
				// the flags that led here.
				if (!game.copy && (game.hand(partner) & Card.all(game.askedCard().suit)) == 0 && (game.hand(partner) & Card.all(game.trump())) != 0) {
					throw new IllegalStateException();
				}
				if (!game.copy && ((game.hand(nextPlayer) & Card.all(game.askedCard().suit)) != 0 || (game.hand(nextPlayer) & Card.all(game.trump())) == 0)) {
					throw new IllegalStateException();
				}
				if (!game.copy && card.suit == game.trump() && card.after(game.trump(), excluded[nextPlayer]) == null) {
					throw new IllegalStateException();
				}
				return FALSE;
			}

			// When the next player cannot ruff, the answer is TRUE if the partner is void in the
			// suit but holds trumps, if the card is a trump, or if our winning card masters its
			// suit.
			if (opponentLikelySureOfTrump && (partnerLikelySureOfTrump || card.suit == game.trump() || card == strongerCard && card.isMasterForItsSuit(game.trump(), excluded[nextPlayer] | partnerHand))) {
				return TRUE;
			}
			if (opponentLikelySureOfTrump) {
				int allOtherOtherTrumps = strongerCard.mask | Card.reverse(excluded[nextPlayer]);
				Card highestTrump = Card.maxMain(suitInfo.suit, allOtherOtherTrumps);
				if (TRUE.equals(BidAnalysis.analyzeMains(game, highestTrump, countCards(partner), partner, excluded, guessedHands))) {
					return TRUE;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the card with the current winner if that winner beats it, so the rest judges the
	 * card that would actually take the trick.
	 */
	public Boolean thirdSeatDecision(Card card) {
		Card highestCard = game.winningCard();
		Card askedCard = game.askedCard();
		if (highestCard.isBetterThan(card, game.trump())) {
			card = highestCard;
		}
		// If the previous player is winning with a card we don't beat, the answer is FALSE.
		if (game.currentWinnerId == previousPlayer && game.winningCard() == card) {
			return FALSE;
		}
		if (card.isGlobalMaster(game.trump(), excluded[nextPlayer] | partnerHand)) {
			return true;
		}
		// When trumping a non-trump lead, the next player holding the led suit gives TRUE and an
		// unknown flag gives null. Otherwise the trump is unsafe if the next player is judged to
		// hold a better one.
		if (card.suit == game.trump()) {
			if (askedCard.suit != game.trump()) {
				SuitKnowledge askedSuitInfo = suitInfo(askedCard.suit);
				if (FALSE.equals(askedSuitInfo.nextFlag)) {
					return TRUE;
				} else if (askedSuitInfo.nextFlag == null) {
					return null;
				}
			}

			Boolean hasBetterTrumps = BidAnalysis.analyzeBetterTrumps(game, card, countCards(nextPlayer), nextPlayer, excluded, guessedHands);
			if (TRUE.equals(hasBetterTrumps)) {
				return FALSE;
			}
		} else {
			SuitKnowledge suitInfo = suitInfo(askedCard.suit);
			// For a non-trump winner, the next player being void in the suit while holding trumps
			// gives FALSE.
			if (TRUE.equals(suitInfo.nextFlag) && FALSE.equals(suitInfo(game.trump()).nextFlag)) {
				return FALSE;
			}
			Boolean mainBetterThanAlreadyPlayed = BidAnalysis.analyzeBetterMains(game, card, countCards(nextPlayer), nextPlayer, excluded, guessedHands);
			if (FALSE.equals(suitInfo.nextFlag) && FALSE.equals(mainBetterThanAlreadyPlayed)) {
				return TRUE;
			}
			// If the next player is judged unable to play lower in the suit, the answer is FALSE
			// when they are judged to hold a better card of the suit or any trump.
			Boolean mainUnderturnable = BidAnalysis.analyzeLowerMains(game, card, countCards(nextPlayer), nextPlayer, excluded, guessedHands);
			if (FALSE.equals(mainUnderturnable)) {
				int allOtherOtherTrumps = card.allBetterMains() | Card.all(game.trump());
				if (TRUE.equals(BidAnalysis.analyzeMask(game, allOtherOtherTrumps, countCards(nextPlayer), nextPlayer, excluded, guessedHands))) {
					return FALSE;
				}
			}
		}
		return null;
	}

	/**
	 * As the last card of the trick, the result is exact: TRUE if the partner is winning or the
	 * card is not beaten by the current winner.
	 */
	public Boolean lastSeatDecision(Card card) {
		if (game.currentWinnerId == partner) {
			return TRUE;
		}
		return game.winningCard().isBetterThan(card, game.trump()) ? FALSE : TRUE;
	}

	public Card trumpQueen() {
		return Card.getByTrumpRank(game.trump(), 6);
	}

	/**
	 * Nonzero only when our side took and the partner did not.
	 */
	public int trickBonus() {
		if (!game.weTook() || game.partnerTook()) {
			return 0;
		} else {

			// Computed once. For example, a first delta of 10 and a second delta of 30 give (30 -
			// 10) / 10 = 2, while a first delta of 20 keeps 30 / 10 = 3.
			if (trickBonusCache < 0) {
				int firstDelta = game.bidSummary.firstDelta();
				int secondDelta = game.bidSummary.secondDelta();
				if (firstDelta < 20) {
					secondDelta -= 10;
				}
				trickBonusCache = secondDelta > 0 ? secondDelta / 10 : 0;
			}

			if (trickBonusCache == 0) {
				return 0;
			}

			// The XOR with the card trumpQueen() returns changes the aces mask. Each of these
			// cards the partner played in a completed round lowers the bonus by one, down to 0.
			int otherAces = Card.aces() ^ Card.getByTrumpRank(game.trump(), 6).mask;
			int acesPlayedByPartner = 0;
			for (int i = 0; i < game.currentRound; i++) {
				if (game.rounds[i][game.partner()].in(otherAces)) {
					acesPlayedByPartner++;
				}
			}
			return Math.max(0, trickBonusCache - acesPlayedByPartner);
		}
	}

	/**
	 * When our side took, this delegates to pickBestCard. Otherwise it scores each card of in and
	 * keeps the highest score.
	 */
	public Card pickCardToPlay(int in) {
		if (game.weTook()) {
			return pickBestCard(in);
		}
		boolean noTrump = Boolean.FALSE.equals(trumpLeadDecision());

		// Set only when trumps may be led, we hold the trump nine, it is not yet a global master
		// over the played cards, no indirect call is recorded, and it is our only trump.
		boolean shouldPlayTrumpNineForDynamo = !noTrump && holdsTrumpNine() && !trumpNine().isGlobalMaster(game.trump(), game.played) && !game.hasIndirectCall(game.currentPlayerId)
				&& (suitInfo(game.trump()).inHand == 1);

		Card best = null;
		int bestScore = Integer.MIN_VALUE;
		Iterator<Card> iterator = Card.iterator(in);
		while (iterator.hasNext()) {
			Card card = iterator.next();
			SuitKnowledge suitInfo = suitInfo(card.suit);
			// A lone rank-7 card of a non-trump suit that does not yet master the played cards is
			// returned at once, before any scoring.
			if (suitInfo.inHand == 1 && card.mainRank == 7) {
				if (card.suit != game.trump() && !card.isMasterForItsSuit(game.trump(), game.played)) {
					return card;
				}
			}
			// Returns the card when its suit's indirect companion is a non-trump suit we lack, and
			// each opponent either holds that suit or is void in trumps.
			if (shouldPlayTrumpNineForDynamo && suitInfo.suit != game.trump()) {
				SuitKnowledge suitKnowledge = suitInfo(Game.indirectSuit(suitInfo.suit));
				if (suitKnowledge.suit != game.trump() && suitKnowledge.inHand == 0
						&& (!Boolean.TRUE.equals(suitKnowledge.nextFlag) || Boolean.TRUE.equals(trumpStatusFor(nextPlayer)))
						&& (!Boolean.TRUE.equals(suitKnowledge.previousFlag) || Boolean.TRUE.equals(trumpStatusFor(previousPlayer)))) {
					return card;
				}
			}
			// A next player known to hold the suit adds 20 + 10 = 30, an unknown flag adds 10, and
			// a known void adds nothing. The previous player is weighed the same way only on a
			// lead.
			int score = card.value(game.trump());
			if (card.suit != game.trump()) {
				score += suitInfo.inHand;
				score += suitInfo.sumValue(game.trump());
			}
			if (!noTrump && Boolean.FALSE.equals(suitInfo.nextFlag)) {
				score += 20;
			}
			if (!noTrump && !Boolean.TRUE.equals(suitInfo.nextFlag)) {
				score += 10;
			}
			if (!noTrump && game.positionInRound() == 0) {
				if (Boolean.FALSE.equals(suitInfo.previousFlag)) {
					score += 20;
				}
				if (!Boolean.TRUE.equals(suitInfo.previousFlag)) {
					score += 10;
				}
			}
			// Cards that don't already win or master their suit gain weight, so they are preferred
			// for discarding.
			if (!card.isGlobalMaster(game.trump(), game.currentHand() | game.played)) {
				score += 10;
			}
			if (!card.isMasterForItsSuit(game.trump(), game.currentHand() | game.played)) {
				score += 5;
			}
			// A trump that is already a global master is forced down to a score of 1.
			if (card.suit == game.trump() && card.isGlobalMaster(game.trump(), game.played)) {
				score = 1;
			}

			// Using >= means a later card in iteration order wins a tie.
			if (score >= bestScore) {
				best = card;
				bestScore = score;
			}
		}
		return best;
	}

	/**
	 * Picks per suit, and only suits present in in. Strict > keeps the earliest suit on a tie.
	 */
	public Card pickBestCard(int in) {
		Card best = null;
		int bestScore = Integer.MIN_VALUE;
		for (SuitKnowledge suitInfo : getSuits()) {
			if (!Card.hasSuit(suitInfo.suit, in)) {
				continue;
			}
			Card bestFromSuit;
			int bestScoreFromSuit;
			if (suitInfo.suit != game.trump()) {
				// A lone rank-7 card that doesn't master the played cards is returned at once.
				if (suitInfo.minCard.mainRank == 7 && suitInfo.maxCard == suitInfo.minCard) {
					if (!suitInfo.minCard.isMasterForItsSuit(game.trump(), game.played)) {
						return suitInfo.minCard;
					}
				}
				// The known mask joins the played cards, our hand and the partner's guessed hand.
				// The lowest card of the suit scores its value, the suit length and the suit's
				// total value, plus 100 if it is not master against that mask.
				int knownAtPly = game.played | game.currentHand() | guessedHand(game.partner());
				bestFromSuit = Card.minMain(suitInfo.suit, in);
				bestScoreFromSuit = bestFromSuit.value(game.trump());
				bestScoreFromSuit += suitInfo.inHand;
				bestScoreFromSuit += suitInfo.sumValue(game.trump());
				if (!bestFromSuit.isMasterForItsSuit(game.trump(), knownAtPly)) {
					bestScoreFromSuit += 100;
				}
				// With exactly two cards, a rank-7 high and a lower low, the high card is chosen
				// instead when it is not master, while the score stays unchanged.
				if (suitInfo.inHand == 2 && suitInfo.maxCard.mainRank == 7 && bestFromSuit.mainRank < 7) {
					if (!suitInfo.maxCard.isMasterForItsSuit(game.trump(), knownAtPly)) {
						bestFromSuit = suitInfo.maxCard;
					}
				}
				// Bonus of 50 for a low card in a suit other than the led one when no indirect
				// call is recorded. It depends on the indirect companion suit: mastering it when
				// we took, or it being trumps while we hold a non-master trump nine.
				if (!game.hasIndirectCall(game.currentPlayerId) && game.askedCard().suit != suitInfo.suit && bestFromSuit.mainRank < 7) {
					if (game.weTook()) {
						SuitKnowledge dynamoSuit = suitInfo(Game.indirectSuit(suitInfo.suit));
						if (dynamoSuit.suit != game.trump() && dynamoSuit.maxCard != null && dynamoSuit.maxCard.isMasterForItsSuit(game.trump(), game.played | guessedHand(game.partner()))) {
							bestScoreFromSuit += 50;
						}
					} else {
						if (holdsTrumpNine() && !trumpNine().isMasterForItsSuit(game.trump(), game.played | guessedHand(game.partner()))
								&& Game.indirectSuit(suitInfo.suit) == game.trump()) {
							bestScoreFromSuit += 50;
						}
					}

				}
			} else {
				// Trumps score -100000, so the lowest trump is chosen only when in holds no other
				// suit.
				bestFromSuit = Card.minTrump(game.trump(), in);
				bestScoreFromSuit = -100000;
			}
			if (bestFromSuit != null && bestScoreFromSuit > bestScore) {
				best = bestFromSuit;
				bestScore = bestScoreFromSuit;
			}
		}
		// Throws when in holds no card of any suit, and includes the game in the message.
		if (best == null) {
			throw new IllegalStateException("best=" + best + "\n" + game);
		}
		return best;
	}

	/**
	 * Counts the real hand of the player, not the guessed one.
	 */
	public int countCards(int playerId) {
		return Integer.bitCount(game.hand(playerId));
	}

	public int getExcluded(int playerId) {
		return excluded[playerId];
	}

	/**
	 * True when neither of the two given seats played the suit in any completed round.
	 */
	public boolean noneHasPlayedSuit(char suit, int player, int partner) {
		boolean hasPlayedSuit = false;
		for (int i = 0; i < game.currentRound; i++) {
			if (game.rounds[i][player].suit == suit || game.rounds[i][partner].suit == suit) {
				hasPlayedSuit = true;
				break;
			}
		}
		return !hasPlayedSuit;
	}

	public int getPlayedMask() {
		if (playedMaskCache == 0 && game.currentRound > 0) {
			playedMaskCache = computePlayed(game);
		}
		return playedMaskCache;
	}

	/**
	 * The lowest score wins. The lowest card of the suit in hand scores five times its value plus
	 * the suit's length and total value.
	 */
	public Card pickCheapestCard(int in) {
		Card best = null;
		int bestScore = Integer.MAX_VALUE;
		for (SuitKnowledge suitInfo : getSuits()) {
			if (!Card.hasSuit(suitInfo.suit, in)) {
				continue;
			}
			Card bestFromSuit;
			int bestScoreFromSuit;
			if (suitInfo.suit != game.trump()) {
				bestFromSuit = suitInfo.minCard;
				bestScoreFromSuit = bestFromSuit.value(game.trump()) * 5;
				bestScoreFromSuit += suitInfo.inHand;
				bestScoreFromSuit += suitInfo.sumValue(game.trump());
				// A master card adds (value + 1) * 4. For example, a value of 2 scores 10 + 12 =
				// 22 before the suit terms.
				if (bestFromSuit.isMasterForItsSuit(game.trump(), game.currentHand() | game.played)) {
					bestScoreFromSuit += (bestFromSuit.value(game.trump()) + 1) * 4;
				}
				if (suitInfo.inHand == 2 && suitInfo.maxCard.mainRank == 7 && bestFromSuit.mainRank < 7) {
					if (!suitInfo.maxCard.isMasterForItsSuit(game.trump(), game.played)) {
						bestScoreFromSuit += 50;
					}
				}
			} else {
				// Trumps score 100000, so they are chosen only when in holds no other suit.
				bestFromSuit = Card.minTrump(game.trump(), in);
				bestScoreFromSuit = 100000;
			}
			if (bestFromSuit != null && bestScoreFromSuit < bestScore) {
				best = bestFromSuit;
				bestScore = bestScoreFromSuit;
			}
		}
		// An empty in returns null; a nonempty in with no pick throws.
		if (best == null && in != 0) {
			throw new IllegalStateException();
		}
		return best;
	}

	/**
	 * Builds the per-suit list on first use. Later calls reuse it, even if the game state changes
	 * afterwards.
	 */
	public List<SuitKnowledge> getSuits() {
		if (suits.isEmpty()) {
			buildSuitInfo();
		}
		return suits;
	}

	public SuitKnowledge suitInfo(char suit) {
		return getSuits().get(Card.suitId(suit));
	}

	public int guessedHand(int playerId) {
		return guessedHands[playerId];
	}

	public boolean holdsTrumpJack() {
		return trumpJack().in(game.currentHand());
	}

	public boolean holdsTrumpNine() {
		return trumpNine().in(game.currentHand());
	}

	public boolean hasTrumps() {
		return Card.hasSuit(game.trump(), game.currentHand());
	}

	public Card trumpJack() {
		return Card.getByTrumpRank(game.trump(), 8);
	}

	public Card trumpNine() {
		return Card.getByTrumpRank(game.trump(), 7);
	}

	/**
	 * The result narrows with the seats still to play: none at position 3, the next player at
	 * positions 1 and 2, and both opponents' common mask when leading.
	 */
	public int getRemainingMask() {
		int remainingTrumpMask;
		int positionInRound = game.positionInRound();
		switch (positionInRound) {
		case 3:
			remainingTrumpMask = 0;
			break;
		case 2:
		case 1:
			remainingTrumpMask = excluded[nextPlayer];
			break;
		case 0:
			remainingTrumpMask = excluded[nextPlayer] & excluded[previousPlayer];
			break;
		default:
			throw new IllegalStateException();
		}
		return remainingTrumpMask;
	}

	/**
	 * Needs both the trump nine and the trump jack played. It then looks for a completed round
	 * where playerId played the nine after an opponent played the jack.
	 */
	public boolean partnerTrumpedOver(int playerId) {
		if (!trumpNine().in(game.played) || !trumpJack().in(game.played)) {
			return false;
		}

		for (int i = 0; i < game.currentRound; i++) {
			if (game.rounds[i][playerId] == trumpNine()) {
				// Walks seats from the round's first player up to playerId and skips seats with
				// the same parity as playerId.
				for (int otherPlayer = game.firstPlayerAtRound(i); otherPlayer != playerId; otherPlayer++, otherPlayer %= 4) {
					if (otherPlayer % 2 == playerId % 2) {
						continue;
					}
					if (game.rounds[i][otherPlayer] == trumpJack()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean hasTrumpControl() {
		boolean hasJoueAtoutEnReponseAuxAtoutsDuPartenaire = false;
		boolean partenaireAJoueAtout = false;
		int nbAtoutJouesEnPremier = 0;
		for (int i = 0; i < game.currentRound; i++) {
			// The leader of round 0 is the initial first player; the leader of each later round is
			// the previous round's winner.
			int previousWinner = i == 0 ? game.initialFirstPlayer() : game.winners[i - 1];
			if (game.rounds[i][previousWinner].suit == game.trump()) {
				nbAtoutJouesEnPremier++;
			} else if (nbAtoutJouesEnPremier > 0) {
				if (previousWinner == partner) {
					if (game.rounds[i][partner].suit != game.trump()) {
						partenaireAJoueAtout = true;
					}
				}
			}
		}
		// Requires the partner to have led a non-trump after at least one trump lead. Two or more
		// trump leads then give true, as do the listed bidding conditions; otherwise the result is
		// false.
		if (!partenaireAJoueAtout) {
			return false;
		}
		else if (nbAtoutJouesEnPremier >= 2) {
			return true;
		}

		else if (wantsTrumpNine() || shouldTakeTrumpLead() || game.partnerTook() && game.bidSummary.firstDelta() == 10 && game.bidSummary.secondDelta() > 0) {
			return true;
		}

		return hasJoueAtoutEnReponseAuxAtoutsDuPartenaire;
	}

	/**
	 * True when the partner led a non-trump in any completed round, either as the initial first
	 * player in round 0 or as the winner of the round before.
	 */
	public boolean partnerHasLead() {
		if (game.currentRound == 0) {
			return false;
		}
		if (partner == game.initialFirstPlayer()) {
			if (game.rounds[0][partner].suit != game.trump()) {
				return true;
			}
		}
		for (int i = 1; i < game.currentRound; i++) {
			int winner = game.winners[i - 1];
			if (winner == partner) {
				if (game.rounds[i][partner].suit != game.trump()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean opponentHasLead() {
		return !partnerHasLead();
	}

	/**
	 * Follows the same pattern as shouldTakeTrumpLead. A trump jack in the partner's excluded mask
	 * rules it out, and a second delta of at least 10 counts when we bid first.
	 */
	public boolean wantsTrumpNine() {
		if (!game.weTook()) {
			return false;
		}
		if (trumpJack().in(excluded[partner])) {
			return false;
		}
		if (game.bidSummary.firstBidder() == game.partner()) {
			if (game.bidSummary.firstDelta() >= 20) {
				return true;
			}
		} else if (game.bidSummary.firstBidder() == game.currentPlayerId) {
			if (game.bidSummary.secondDelta() >= 10) {
				return true;
			}
		}
		if (trumpNine().in(game.played)) {
			return !hasPlayedCardBy(trumpNine(), game.partner());
		} else {
			return trumpNine().in(game.currentHand());
		}
	}

	/**
	 * An inner class, so its methods read game and partnerHand from the enclosing estimate. Flags
	 * use buildSuitInfo's meaning: TRUE is void in the suit.
	 */
	public class SuitKnowledge {

		public final char suit;
		public final int playedCount;
		public final int inHand;
		public final Boolean partnerFlag;
		public final Boolean nextFlag;
		public final Boolean previousFlag;
		public final Card minCard;
		public final Card maxCard;

		public SuitKnowledge(

				char suit, int playedCount, int inHand, Boolean partner,
				Boolean next, Boolean previous,
				Card minCard, Card maxCard) {
			this.suit = suit;
			this.playedCount = playedCount;
			this.inHand = inHand;
			this.partnerFlag = partner;
			this.nextFlag = next;
			this.previousFlag = previous;
			this.minCard = minCard;
			this.maxCard = maxCard;
			// A suit present in hand must have both its lowest and highest card, or this throws.
			if (inHand > 0 && (minCard == null || maxCard == null)) {
				throw new IllegalStateException("inHand==" + inHand + ", min=" + minCard + ", max=" + maxCard);
			}
		}

		public boolean hasMasterCard() {
			return this.maxCard != null && this.maxCard.isMasterForItsSuit(game.trump(), game.played | game.currentHand());
		}

		/**
		 * Eight cards per suit minus those in hand, those played, and those in the partner's
		 * guessed hand. For example, 8 - 3 - 2 - 1 = 2.
		 */
		public int unknownCount() {
			return 8 - inHand - playedCount - Card.countCardOfSuit(suit, partnerHand);
		}

		/**
		 * Rejects the trump suit. In the last seat the result is FALSE, and it is also FALSE when
		 * both opponents hold the suit.
		 */
		public Boolean predictWin() {
			if (game.trump() == suit) {
				throw new IllegalArgumentException("no trump here please");
			}
			if (game.positionInRound() == 3) {
				return FALSE;
			}
			if (FALSE.equals(nextFlag) && FALSE.equals(previousFlag)) {
				return FALSE;
			}
			SuitKnowledge trumpInfo = suitInfo(game.trump());
			// An opponent void in trumps cannot ruff, so their result becomes FALSE. After the
			// lead, only the next player matters.
			Boolean nextWins = TRUE.equals(trumpInfo.nextFlag) ? FALSE : nextFlag;
			if (game.positionInRound() > 0) {
				return nextWins;
			}
			if (TRUE.equals(nextWins) && FALSE.equals(trumpInfo.nextFlag)) {
				return TRUE;
			}
			Boolean previousWins = TRUE.equals(trumpInfo.previousFlag) ? FALSE : previousFlag;
			if (TRUE.equals(previousWins) && FALSE.equals(trumpInfo.previousFlag)) {
				return TRUE;
			}
			// When leading, the result is TRUE if either opponent is void in the suit but holds
			// trumps, FALSE if neither can win, and null otherwise.
			if (FALSE.equals(nextWins) && FALSE.equals(previousWins)) {
				return FALSE;
			}
			return null;
		}

		/**
		 * Sums value(trump) over the cards of this suit in the current hand, so it reads the live
		 * hand rather than a stored count.
		 */
		public int sumValue(char trump) {
			int sum = 0;
			Iterator<Card> iterator = Card.iterator(game.currentHand() & Card.all(suit));
			while (iterator.hasNext()) {
				sum += iterator.next().value(trump);
			}
			return sum;
		}
	}

}
