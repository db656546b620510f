package org.valrenor.belote;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Static analysis of a {@link Game} state to deduce information about hidden hands.
 *
 * <p>{@code opponents[player]} holds the cards excluded for each player and
 * {@code reverse[player]} the cards known to be in that player's hand.
 * Return values: {@link Boolean#TRUE} = confirmed, {@link Boolean#FALSE} = excluded,
 * {@code null} = undecidable.</p>
 */
public class BidAnalysis {

	/**
	 * Adds {@code mask} to the excluded cards of every player other than {@code fromPlayer}.
	 *
	 * @return {@code true} if at least one mask was actually modified
	 */
	private static boolean propagateMask(int fromPlayer, int mask, int[] opponents) {
		boolean modified = false;
		for(int i = 0; i < 4; i++) {
			if(i != fromPlayer) {
				// OR only adds cards, so masks grow and never shrink. The flag reports whether
				// anything was added.
				int newMask = opponents[i] | mask;
				if(newMask != opponents[i]) {
					opponents[i] = newMask;
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Attempts to deduce one player's hand.
	 *
	 * <p>If the cards not excluded for {@code player} are exactly the player's hand,
	 * they are excluded for all other players. Otherwise, if the cards not excluded for
	 * {@code player} but excluded for everyone else are exactly the hand, everything
	 * else is excluded for {@code player}.</p>
	 *
	 * @return {@code true} if a mask was updated
	 */
	public static boolean deduceHand(Game game, int player, int[] opponents) {
		int possible = Card.reverse(opponents[player]);
		if(possible==game.hand(player)) {
			return propagateMask(player, possible, opponents);
		}
		else {
			possible = Card.reverse(opponents[player]);
			for(int i = 0; i < 4; i++) {
				if(i!=player) {
					// Keeps only the cards that every other player has in their mask, so only this
					// player can still hold them.
					possible &= opponents[i];
				}
			}
			if(possible==game.hand(player)) {
				// The player's mask is replaced, not ORed, so earlier entries for this player are
				// dropped.
				opponents[player] = Card.reverse(possible);
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether {@code player} holds a card of the same color as {@code c}
	 * with a higher main rank. A card of main rank 8 has none — returns FALSE.
	 */
	public static Boolean analyzeBetterMains(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		if(c.mainRank==8) return FALSE;
		return analyzeMask(game, c.allBetterMains(), maxMissingAllowed, player, opponents, reverse);
	}

	/**
	 * Decides whether {@code player} holds a trump with a higher trump rank
	 * than {@code c}. A card of trump rank 8 has none — returns FALSE.
	 */
	public static Boolean analyzeBetterTrumps(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		if(c==null) {
			throw new NullPointerException("Card c should not be null");
		}
		if(c.trumpRank==8) {
			return FALSE;
		}
		return analyzeMask(game, c.allBetterTrump(), maxMissingAllowed, player, opponents, reverse);
	}

	/**
	 * Decides whether {@code player} holds a card of the same color as {@code c}
	 * with a lower main rank. A card of main rank 1 has none — returns FALSE.
	 */
	public static Boolean analyzeLowerMains(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		if(c.mainRank==1) {
			return FALSE;
		}
		return analyzeMask(game, c.allLowerMains(), maxMissingAllowed, player, opponents, reverse);
	}

	/**
	 * Decides whether {@code player} holds a trump with a lower trump rank
	 * than {@code c}. A card of trump rank 1 has none — returns FALSE.
	 */
	private static Boolean analyzeLowerTrumps(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		if(c.trumpRank==1) {
			return FALSE;
		}
		return analyzeMask(game, c.allLowerTrumps(), maxMissingAllowed, player, opponents, reverse);
	}

	/**
	 * Combines {@link #analyzeBetterMains} and {@link #analyzeLowerMains}: FALSE if the
	 * player has no better card or has a lower one, TRUE if the player has a better card
	 * and no lower one, otherwise null.
	 */
	public static Boolean analyzeMains(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		Boolean betterMains = analyzeBetterMains(game, c, maxMissingAllowed, player, opponents, reverse);
		// FALSE here skips the lower-card check completely.
		if(FALSE.equals(betterMains)) {
			return FALSE;
		}
		Boolean lowerMains = analyzeLowerMains(game, c, maxMissingAllowed, player, opponents, reverse);
		// A lower card makes the result FALSE even when a better card is confirmed.
		if(TRUE.equals(lowerMains)) {
			return FALSE;
		}
		if(TRUE.equals(betterMains) && FALSE.equals(lowerMains)) {
			return TRUE;
		}
		return null;
	}

	/**
	 * Combines {@link #analyzeBetterTrumps} and {@link #analyzeLowerTrumps}: FALSE if the
	 * player has no better trump or has a lower one, TRUE if the player has a better trump
	 * and no lower one, otherwise null.
	 */
	public static Boolean analyzeTrumps(Game game, Card c, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		Boolean betterTrumps = analyzeBetterTrumps(game, c, maxMissingAllowed, player, opponents, reverse);
		if(FALSE.equals(betterTrumps)) {
			return FALSE;
		}
		Boolean lowerTrumps = analyzeLowerTrumps(game, c, maxMissingAllowed, player, opponents, reverse);
		if(TRUE.equals(lowerTrumps)) {
			return FALSE;
		}
		if(TRUE.equals(betterTrumps) && FALSE.equals(lowerTrumps)) {
			return TRUE;
		}
		return null;
	}

	/**
	 * Determines whether the player holds at least one card of {@code mask}.
	 *
	 * <ul>
	 *   <li>{@link Boolean#TRUE} — a card of {@code mask} is known in the player's hand,
	 *       or fewer than {@code maxMissingAllowed} other cards remain possible.</li>
	 *   <li>{@link Boolean#FALSE} — every card of {@code mask} is excluded for the player.</li>
	 *   <li>{@code null} — cannot be determined with current information.</li>
	 * </ul>
	 */
	public static Boolean analyzeMask(Game game, int mask, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		// A known card decides TRUE before the exclusion test. The order matters when a card is
		// both known and in opponents.
		if((reverse[player] & mask)!=0) {
			// The hand checks run only when game.copy is false, since they compare the result with
			// the actual hand.
			if(!game.copy && (game.hand(player)&reverse[player])==0) throw new IllegalStateException("Wrong hand analysis - step 2\n"+game);
			return TRUE;
		}
		// TRUE when every card of mask has its bit set in opponents[player].
		if((~opponents[player] & mask)==0) {
			if(!game.copy && (mask&game.hand(player))!=0) throw new IllegalStateException("Wrong hand analysis - step 1\n"+game);
			return FALSE;
		}
		int allCards = Card.all();
		// Counts the cards that are neither in opponents[player] nor in mask. With
		// maxMissingAllowed 1, only a count of 0 gives TRUE.
		if(Integer.bitCount((opponents[player]|mask)^allCards)<maxMissingAllowed) {
			if(!game.copy && (mask&game.hand(player))==0) throw new IllegalStateException("Wrong hand analysis  - step 3\n"+game);
			return TRUE;
		}
		return null;
	}

	/** Delegates to {@link #analyzeMask} with the full mask for the given color. */
	public static Boolean analyzeSuitMask(Game game, char color, int maxMissingAllowed, int player, int[] opponents, int[] reverse) {
		return analyzeMask(game, Card.all(color), maxMissingAllowed, player, opponents, reverse);
	}

	/**
	 * Formats the cards of each player's mask, one line per player.
	 */
	public static String describeHands(int[] opponents, String prefix) {
		StringBuilder b[] = new StringBuilder[4];
		for(int i = 0; i < 4; i++) {
			b[i] = new StringBuilder();
		}
		for(Card c : Card.all32Cards) {
			for(int i = 0; i < 4; i++) {
				// A card is listed on every line whose mask contains it, so it can appear on
				// several lines or on none.
				if(c.in(opponents[i])) {
					b[i].append(" ").append(c.toString());
				}
			}
		}
		return prefix+" 0:"+b[0]+"\n" +prefix+" 1:"+b[1]+"\n" +prefix+" 2:"+b[2]+"\n" +prefix+" 3:"+b[3]+"\n";
	}

}
