package org.valrenor.belote;

/**
 * Card index helpers and a lookup table of Card objects indexed by trump suit id
 * and card index.
 *
 * <p>Index: {@code pos = (suitOrder - 1) * 8 + mainRank - 1}, range [0, 31].</p>
 */
public abstract class CardTables {

	/** Lookup table: {@code cardPositions[suitId][pos]} → Card. */
	private static Card[][] cardPositions = new Card[4][32];

	static {
		for(char suit : Card.suits) {
			int suitId = Card.suitId(suit);
			for(Card c : Card.all32Cards) {
				int pos = cardIndex(c, suit);
				// This makes sure cardIndex gives 32 distinct positions for every trump, so no
				// table entry is overwritten.
				if(cardPositions[suitId][pos] != null) throw new IllegalStateException();
				cardPositions[suitId][pos] = c;
			}
		}
	}

	/** Returns the relative seat (1–4) of player {@code j} seen from player {@code i}. */
	public static int relativeSeat(int i, int j) {
		// Seats are 0–3. For example i=2, j=1 gives 0, which wraps to 4, and i=j gives 1.
		int res = j - (i-1);
		if(res<=0) res+=4;
		return res;
	}

	/**
	 * Returns the order of {@code color} relative to {@code trumpColor}:
	 * 1 = trump color, 2-4 = the three non-trump colors in a fixed order.
	 */
	protected static int suitOrder(char trumpColor, char color) {
		if(Card.suitId(trumpColor) < 0 || Card.suitId(trumpColor) < 0) throw new IllegalStateException();
		// Counts the non-trump suits before color in Card.suits. With trump as the second suit and
		// color as the fourth, the result is 2+1+1 = 4.
		int order = 2;
		if(color != trumpColor) {
			for(char c : Card.suits) {
				if(color == c) break;
				if(trumpColor != c) order++;
			}
			return order;
		}
		return 1;
	}

	/**
	 * Maps a card to a linear index [0, 31] combining {@link #suitOrder} and
	 * {@link Card#mainRank}: {@code pos = (suitOrder - 1) * 8 + (mainRank - 1)}.
	 * Trump color occupies indices 0–7, the first non-trump color 8–15, etc.
	 */
	static int cardIndex(Card c, char trumpColor) {
		// suitOrder 2 and mainRank 3 give 8 + 2 = 10. mainRank must be 1–8 to stay in range.
		int pos = (suitOrder(trumpColor, c.suit)-1)*8 + c.mainRank-1;
		if(pos>=32 || pos<0) {
			throw new IllegalStateException("pos="+pos+", for card "+c+", trump="+trumpColor);
		}
		return pos;
	}
}
