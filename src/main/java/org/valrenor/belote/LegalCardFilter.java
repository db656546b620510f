package org.valrenor.belote;

/**
 * Computes legal card sets and infers hand constraints from past plays.
 * These methods are stateless with respect to a {@link Game} — callers
 * supply the game state and any output arrays.
 */
public class LegalCardFilter {

	/**
	 * Returns the bitmask of legal cards for the current player in the given game:
	 * follow suit, overtrump in trump, trump when the opponents are winning, etc.
	 */
	public int legalCards(Game game) {
		return legalCardsFor(game, game.currentHand());
	}

	public int legalCardsFor(Game game, int hand) {
		// The leader and round 7 may play any card in hand.
		if(game.currentPlayerId==game.currentFirstPlayerId || game.currentRound==7) {
			return hand;
		}
		Card asked = game.askedCard();
		int askedSuitHand = Card.all(asked.suit) & hand;
		if(askedSuitHand != 0) {
			int trumpable = 0;
			// When a non-trump suit is asked, any card of that suit is allowed. When trump is
			// asked, a higher trump must be played if the player has one, otherwise any trump.
			if(asked.suit != game.trump()) {
				trumpable = askedSuitHand;
			} else {
				trumpable = game.winningCard().allBetterTrump(askedSuitHand);
			}
			if(trumpable != 0) {
				return trumpable;
			} else {
				return askedSuitHand;
			}
		} else {
			int trump = Card.all(game.trump()) & hand;
			if(trump != 0) {
				// The winning card is not a trump here. The player must trump unless the partner
				// is winning.
				if(game.winningCard().suit != game.trump()) {
					if(game.currentWinnerId != game.partner()) {
						return trump;
					} else {
						return hand;
					}
				} else {
					int possibles = game.winningCard().allBetterTrump(trump);
					if(game.currentWinnerId != game.partner()) {
						if(possibles!=0) {
							return possibles;
						}
						else {
							// cannot overtrump: a lower trump must be played
							return trump;
						}
					} else {
						// A hand of only trumps may play any trump, including ones that do not
						// beat the winning card.
						if(trump==hand) {
							return trump;
						}
						else {
							// partner is winning: any non-trump card, or a higher trump
							return possibles | (trump ^ hand);
						}
					}
				}
			} else {
				return hand;
			}
		}
	}

	/**
	 * Updates {@code opponents[player]}, the card mask of player {@code player}, from one play
	 * of a trick, given the asked card, the two other cards of the play and the trump color.
	 */
	public void inferFromPlay(int player, boolean partnerWinning, Card asked, Card winning, Card played, char trump, int []opponents) {
		if(asked==null) return; // no card asked: nothing to infer
		char askedSuit = asked.suit;
		if(askedSuit==played.suit && askedSuit!=trump) return; // asked suit followed outside trump: nothing to infer
		// A played card of another suit means the asked suit was not followed. The player's mask
		// gets the whole asked suit.
		if(asked.suit!=played.suit) {
			// asked suit not followed
			opponents[player] = opponents[player] | Card.all(asked.suit);
			if(asked.suit == trump) return;
		}
		// The player who won the trick gives no rank information.
		if(winning==played) {
			return;
		}
		else {
			if(asked.suit==trump) { // trump asked
				// On a trump lead that the player did not win, every trump above the winning card
				// is added to the mask.
				opponents[player] = opponents[player] | winning.allBetterTrump();
				return;
			}
			else {
				if(partnerWinning) {
					if(played.suit==trump && winning.suit==trump) {
						// This clears the trump bits from the mask and keeps all other cards.
						opponents[player] &= (Card.all() ^ Card.all(trump));
					}
					return;
				}
				else {
					if(winning.suit==trump) {
						opponents[player] = opponents[player] | winning.allBetterTrump();
					}
					else {
						// The player neither followed nor trumped, so the whole trump suit is
						// added to the mask.
						opponents[player] = opponents[player] | Card.all(trump);
					}
				}
			}
		}
	}


}
