/*
 * Models the 32 cards as fixed instances and any set of cards as an int bit mask. A card's bit is
 * (trumpRank-1)*4 + suitId, so each suit takes every fourth bit. The static blocks run in textual
 * order and each uses the earlier ones: first the rank tables, then the cards, then links to the
 * next card in main order (7, 8, 9, J, Q, K, T, A) and trump order (7, 8, Q, K, T, A, 9, J), then
 * the suit, ace and four-of-a-kind masks. Static helpers query masks through these tables,
 * instance methods compare and step from one card, and CardIterator walks a mask.
 */
package org.valrenor.belote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class Card implements Serializable {
	static final long					serialVersionUID					= 4054034766799876557L;
	/**
	 * *_MAIN constants are main ranks (seven 1 up to ace 8). *_TRUMP constants are trump ranks,
	 * where the jack is 8 and the nine is 7.
	 */
	public static final int				TEN_MAIN							= 7;

	public static final int				ACE_TRUMP							= 6;

	public static final int				JACK_TRUMP							= 8;

	public static final int				KING_TRUMP							= 4;

	public static final int				NINE_TRUMP							= 7;
	public static final int				QUEEN_TRUMP							= 3;

	public static final int				TEN_TRUMP							= 5;

	public static final int				ACE_MAIN							= 8;

	public static final int				SEVEN_MAIN							= 1;

	/**
	 * Slot [id] holds the next higher card of the same suit in main or trump order. The top card's
	 * slot stays null, and that null ends the walks in the min methods, after and maxOfminsTrump.
	 */
	private static final Card[]			aftersMain							= new Card[32];
	private static final Card[]			aftersTrump							= new Card[32];

	private static final int[]			carre								= new int[9];
	private static final Card[]			all32CardsArray						= new Card[32];
	/**
	 * Arrays.asList wraps the array itself, so this list sees the cards stored later by the static
	 * block, even though it is built while the array is still empty.
	 */
	public static final List<Card>			all32Cards							= Collections
			.unmodifiableList (Arrays.asList (all32CardsArray));

	public static final char[]	suits				= { 'c', 'd', 'h', 's' };
	/**
	 * Maps a rank letter to its main rank, and letters without an entry read as 0. It must be
	 * filled before the cards are built, because the constructor reads it.
	 */
	private static final int[] nameToMainRank						   = new int[255];
	static {
		nameToMainRank['7'] = 1;
		nameToMainRank['8'] = 2;
		nameToMainRank['9'] = 3;
		nameToMainRank['J'] = 4;
		nameToMainRank['Q'] = 5;
		nameToMainRank['K'] = 6;
		nameToMainRank['T'] = 7;
		nameToMainRank['A'] = 8;
	}

	/**
	 * Lookup from trump rank to main rank. For example, trump rank 8 (the jack) gives main rank 4,
	 * and trump rank 7 (the nine) gives 3.
	 */
	private static final int[]	trumpRankToMainRank					= new int[9];
	static {
		trumpRankToMainRank[1] = 1;
		trumpRankToMainRank[2] = 2;
		trumpRankToMainRank[3] = 5;
		trumpRankToMainRank[4] = 6;
		trumpRankToMainRank[5] = 7;
		trumpRankToMainRank[6] = 8;
		trumpRankToMainRank[7] = 3;
		trumpRankToMainRank[8] = 4;
	}
	static {
            // Builds each suit in main order, so every id equals suitId*8 + mainRank - 1, the
            // formula getByMainRank relies on. The variable suit collects the masks built so far
            // and becomes the next card's lowerMainMask.
            int		id	= 0;
            int	suit;
            for (char name : suits) {
                suit = 0;
                all32CardsArray[id] = new Card(id++, name, '7', 1, 0, 0, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, '8', 2, 0, 0, suit);
                suit |= all32CardsArray[id - 1].mask;
                // The fourth argument is the trump rank, and the next two are the main and trump
                // point values. The nine is worth 0 off trump and 14 in trump.
                all32CardsArray[id] = new Card(id++, name, '9', 7, 0, 14, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, 'J', 8, 2, 20, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, 'Q', 3, 3, 3, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, 'K', 4, 4, 4, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, 'T', 5, 10, 10, suit);
                suit |= all32CardsArray[id - 1].mask;
                all32CardsArray[id] = new Card(id++, name, 'A', 6, 11, 11, suit);
            }
		}
	static {
		// Runs after the cards and trumpRankToMainRank are ready, because getByTrumpRank reads
		// both.
		for (Card card : all32Cards) {
			if (card.mainRank < 8) {
				aftersMain[card.id] = Card.getByMainRank(card.suit, card.mainRank + 1);
			}
			if (card.trumpRank < 8) {
				aftersTrump[card.id] = Card.getByTrumpRank(card.suit, card.trumpRank + 1);
			}
		}
	}
	/**
	 * Each suit takes every fourth bit: clubs give 0x11111111, diamonds 0x22222222, hearts
	 * 0x44444444 and spades 0x88888888.
	 */
	private static final int			allC									= all32CardsArray[0].mask | all32CardsArray[1].mask
			| all32CardsArray[2].mask | all32CardsArray[3].mask | all32CardsArray[4].mask | all32CardsArray[5].mask
			| all32CardsArray[6].mask | all32CardsArray[7].mask;
	private static final int			allD									= all32CardsArray[8].mask | all32CardsArray[9].mask
			| all32CardsArray[10].mask | all32CardsArray[11].mask | all32CardsArray[12].mask | all32CardsArray[13].mask
			| all32CardsArray[14].mask | all32CardsArray[15].mask;
	private static final int			allH									= all32CardsArray[16].mask | all32CardsArray[17].mask
			| all32CardsArray[18].mask | all32CardsArray[19].mask | all32CardsArray[20].mask | all32CardsArray[21].mask
			| all32CardsArray[22].mask | all32CardsArray[23].mask;
	private static final int			allS									= all32CardsArray[24].mask | all32CardsArray[25].mask
			| all32CardsArray[26].mask | all32CardsArray[27].mask | all32CardsArray[28].mask | all32CardsArray[29].mask
			| all32CardsArray[30].mask | all32CardsArray[31].mask;
	/**
	 * Main rank 8 is the ace of each suit.
	 */
	private static final int			aces									= 0
			| Card.getByMainRank ('c', 8).mask
			| Card.getByMainRank ('d', 8).mask
			| Card.getByMainRank ('h', 8).mask
			| Card.getByMainRank ('s', 8).mask;
	static{
		// Indexed by trump rank: carre[r] holds the four cards of trump rank r, bits (r-1)*4 to
		// (r-1)*4+3, and carre[8] is the four jacks. Slot 0 stays 0.
		for (int trumpRank = 1; trumpRank <= 8; trumpRank++) {
			int mask = 0;
			for (char name : suits) {
				mask |= Card.getByTrumpRank (name, trumpRank).mask;
			}
			carre[trumpRank] = mask;
		}
	}

	/**
	 * Mask of the four aces.
	 */
	public static int aces() {
		return aces;
	}

	public static int all() {
		// All 32 bits are set, which as an int is -1.
		return allC | allD | allH | allS;
	}

	public static int all(char suitName) {
		if (suitName == 'c') {
			return allC;
		}
		if (suitName == 'd') {
			return allD;
		}
		if (suitName == 'h') {
			return allH;
		}
		if (suitName == 's') {
			return allS;
		}
		throw new IllegalStateException("bad suit: -" + suitName + "-");
	}

	public static int carre(int trumpRank) {
		return carre[trumpRank];
	}

	public static Comparator<Card> classicSortComparator() {
		// Suits order by suitId (clubs, diamonds, hearts, spades). Within a suit, whichever of the
		// two names comes first in rankOrder sorts first, so the ten sorts between the nine and
		// the jack, unlike in main order.
		return new Comparator<Card>() {
			private final char[] rankOrder = { '7', '8', '9', 'T', 'J', 'Q', 'K', 'A' };

			@Override
			public int compare(Card first, Card second) {
				int res = 0;
				// Only the same instance compares as 0.
				if (first != second) {
					if (suitId(first.suit) != suitId(second.suit)) {
						res = Integer.compare(suitId(first.suit), suitId(second.suit));
					} else {
						for (char rank : rankOrder) {
							if (rank == first.name) {
								res = -1;
								break;
							} else if (rank == second.name) {
								res = 1;
								break;
							}
						}
					}
				}
				return res;
			}
		};
	}
	public static int countCardOfSuit(char suitName, int game) {
		return Integer.bitCount(all(suitName) & game);
	}

	/**
	 * Counts the trump jack (trump rank 8) and the trump nine (trump rank 7) in cards, giving 0 to
	 * 2.
	 */
	public static int countNineJack(char trump, int cards) {
		int res = 0;
		if (getByTrumpRank(trump, 8).in(cards)) {
			res++;
		}
		if (getByTrumpRank(trump, 7).in(cards)) {
			res++;
		}
		return res;
	}

	/**
	 * A trump that is not one of the four suit letters excludes no ace, so all four can count.
	 */
	public static int countNonTrumpAces(char trump, int cards) {
		int res = 0;
		if (trump != 'c' && getByMainRank('c', 8).in(cards)) {
			res++;
		}
		if (trump != 'd' && getByMainRank('d', 8).in(cards)) {
			res++;
		}
		if (trump != 'h' && getByMainRank('h', 8).in(cards)) {
			res++;
		}
		if (trump != 's' && getByMainRank('s', 8).in(cards)) {
			res++;
		}
		return res;
	}

	public static Card get(String name) {
		// The suit letter comes first, then the rank letter, so "hT" is the heart ten. Only the
		// rank letter is upper-cased: "ht" works, but "HT" fails in suitId.
		return Card.getByMainRank(name.charAt(0), Card.name2mainRank(name.toUpperCase(Locale.ROOT).charAt(1)));
	}

	public static Card getByClassicRank(char suitName, int classicRank) {
		int mainRank;
		// Classic ranks 1 to 8 run 7, 8, 9, ten, jack, queen, king, ace. So classic 4 is the ten
		// (main 7), and classic 5 to 7 are main 4 to 6.
		switch (classicRank) {
		case 1:
			mainRank = 1;
			break;
		case 2:
			mainRank = 2;
			break;
		case 3:
			mainRank = 3;
			break;
		case 4:
			mainRank = 7;
			break;
		case 5:
			mainRank = 4;
			break;
		case 6:
			mainRank = 5;
			break;
		case 7:
			mainRank = 6;
			break;
		case 8:
			mainRank = 8;
			break;
		default:
			throw new IllegalStateException("suit=" + suitName + ", classicRank=" + classicRank);
		}
		return Card.getByMainRank(suitName, mainRank);
	}

	public static Card getByClassicRank(char suit, int classicRank, int game) {
		Card card = Card.getByClassicRank(suit, classicRank);
		// Returns the card only when game does not hold it, and null when it does.
		return card.in(game) ? null : card;
	}

	/**
	 * A card read back from a saved game is replaced by its one instance.
	 */
	private Object readResolve() {
		// A deserialized card is swapped for the instance stored under its id, so cards can be
		// matched by identity as well as by equals.
		return getById(id);
	}

	public static Card getById(int id) {
		Card res;
		// Because of how the table is built, any id from 0 to 31 matches its slot. An id outside
		// that range fails on the array access.
		if ((res = all32CardsArray[id]).id != id) {
			throw new IllegalStateException();
		}
		return res;
	}

	public static Card getByMainRank(char suit, final int mainRank) {
		// For example, ('h', 8) gives 2*8+7 = 23, the heart ace. The mainRank > 0 test stops ('d',
		// 0) from giving id 7, which is the club ace.
		final int id = suitId(suit) * 8 + mainRank - 1;
		if (mainRank > 0 && id >= 0 && id < all32CardsArray.length) {
			return all32CardsArray[id];
		}
		throw new IllegalStateException("Unknown card: mainRank=" + mainRank + ", suit=" + suit);
	}

	public static Card getByMask(final int mask) {
		// Scans linearly, and only a single-card mask can match. An empty or multi-card mask
		// throws.
		for (Card card : all32CardsArray) {
			if (card.mask == mask) {
				return card;
			}
		}
		throw new IllegalStateException("Unknown mask:" + mask + ", " + Integer.toBinaryString(mask));
	}

	public static Card getByTrumpRank(char suit, int trumpRank) {
		// Trump rank 0 maps to main rank 0, which getByMainRank rejects. Ranks above 8 fail on the
		// array.
		return Card.getByMainRank(suit, trumpRankToMainRank[trumpRank]);
	}

	public static int hand(final String hand) {
		int res = 0;
		// Reads a two-letter name every three characters, so any single separator works, as in "cA
		// hT s7". A trailing lone character is skipped, and a repeated card sets the same bit
		// once. This reads back the output of saveAsString.
		for (int i = 0; i + 1 < hand.length(); i += 3) {
			res |= Card.get(hand.substring(i, i + 2)).mask;
		}
		return res;
	}

	public static String handToString(int[] hands) {
		StringBuilder builder =new StringBuilder();
		for (int playerId = 0; playerId < 4; playerId++) {
			// Expects at least four hands, one per player. Each is written as saveAsString output
			// followed by a space and a newline.
			builder.append(Card.saveAsString(hands [playerId])).append(" \n");
		}
		return builder.toString();
	}

	public static boolean hasBelote(char trump, int game) {
		// True only when game holds both the trump queen and the trump king.
		return getByTrumpRank(trump, Card.QUEEN_TRUMP).in(game) && getByTrumpRank(trump, Card.KING_TRUMP).in(game);
	}

	public static boolean hasJack(int game) {
		// The jack of any suit counts, not only of the trump suit.
		return (game & (getByTrumpRank('c', Card.JACK_TRUMP).mask
				| getByTrumpRank('d', Card.JACK_TRUMP).mask
				| getByTrumpRank('h', Card.JACK_TRUMP).mask
				| getByTrumpRank('s', Card.JACK_TRUMP).mask)) != 0;
	}

	public static boolean hasMaxMain(char suit, int hand, int otherHands) {
		// Finds the highest card of the suit among hand plus everything outside otherHands; true
		// only if that card is in hand.
		Card master = maxMain(suit, hand | Card.reverse(otherHands));
		return master != null && master.in(hand);
	}

	public static boolean hasMaxTrump(char suit, int hand, int otherHands) {
		// Works like hasMaxMain but in trump order. For example, if the trump jack is in
		// otherHands, a hand holding the trump nine still has the highest trump of the rest.
		Card master = maxTrump(suit, hand | Card.reverse(otherHands));
		return master != null && master.in(hand);
	}

	public static boolean hasNine(int game) {
		return (game & (getByTrumpRank('c', Card.NINE_TRUMP).mask
				| getByTrumpRank('d', Card.NINE_TRUMP).mask
				| getByTrumpRank('h', Card.NINE_TRUMP).mask
				| getByTrumpRank('s', Card.NINE_TRUMP).mask)) != 0;
	}

	public static boolean hasSuit(char suitName, int hand) {
		return (all(suitName) & hand) != 0;
	}

	public static char id2suit(int id) {
		switch (id) {
		case 0:
			return 'c';
		case 1:
			return 'd';
		case 2:
			return 'h';
		case 3:
			return 's';
		default:
			throw new IllegalArgumentException("Don't know this suitId: " + id);
		}
	}

	public static CardIterator iterator(int game) {
		// Cards come out from id 31 down to 0: spades first, then hearts, diamonds and clubs, each
		// from its highest main rank down.
		return new CardIterator(game);
	}

	public static Card max(char suit, int hand, char trump) {
		Card res;
		// When the suit is trump, it is judged by trump rank, so there the jack beats the ace.
		if (suit == trump) {
			res = maxTrump(suit, hand);
		} else {
			res = maxMain(suit, hand);
		}
		return res;
	}

	/**
	 * Gets the maximal main card of the specified suit in the specified hand, or
	 * NULL if there is no card of this suit.
	 */
	public static Card maxMain(char suitName, int hand) {
		// Scans down from the ace (main rank 8), so the first card found is the highest.
		for (int mainRank = 8; mainRank > 0; mainRank--) {
			Card card = getByMainRank(suitName, mainRank);
			if (card.in(hand)) {
				return card;
			}
		}
		return null;
	}

	public static Card maxOfminsTrump(char suit, int game) {
		// The first loop finds the lowest trump in game, and the second climbs while the next
		// higher trump is also in game. For example, holding the seven, eight and king of trump
		// returns the eight, because the missing queen breaks the run. Returns null when game
		// holds no card of the suit.
		Card res = getByTrumpRank(suit, 1);
		for (; res != null && !res.in(game); res = aftersTrump[res.id])
			;
		for (; res != null && aftersTrump[res.id] != null && aftersTrump[res.id].in(game); res = aftersTrump[res.id])
			;
		return res;
	}

	public static Card maxTrump(char suit, int hand) {
		// Works like maxMain but in trump order, so the jack is tried first, then the nine.
		for (int trumpRank = 8; trumpRank > 0; trumpRank--) {
			Card card = getByTrumpRank(suit, trumpRank);
			if (card.in(hand)) {
				return card;
			}
		}
		return null;
	}

	public static Card minMain(char suit, int game) {
		// Walks up the main order from the seven. The null after the ace ends the walk when game
		// has no card of the suit.
		Card res = getByMainRank(suit, 1);
		for (; res != null && !res.in(game); res = aftersMain[res.id])
			;
		return res;
	}

	public static Card minTrump(char suit, int game) {
		// The same walk, in trump order.
		Card res = getByTrumpRank(suit, 1);
		for (; res != null && !res.in(game); res = aftersTrump[res.id])
			;
		return res;
	}

	public static int name2mainRank(char name) {
		return nameToMainRank[name];
	}

	public static char niceChar(char suit) {
		switch (suit) {
		case 'c':
			return '♣';
		case 'd':
			return '♦';
		case 'h':
			return '♥';
		case 's':
			return '♠';
		default:
			throw new IllegalArgumentException("Don't know this suit: -" + suit + "-");
		}
	}

	public static List<Card> order(int cards, Comparator<Card> comparator) {
		List<Card> res = new ArrayList<Card>();
		for (CardIterator allCards = Card.iterator(cards); allCards.hasNext();) {
			res.add(allCards.next());
		}
		Collections.sort(res, comparator);
		return res;
	}

	public static int removeSuit(char suit, int hand) {
		// Clears the suit's bits from hand, which is the same as hand & ~all(suit).
		return hand ^ (Card.all(suit) & hand);
	}

	public static int reverse(int hand) {
		// Because all() has every bit set, this flips all 32 bits and gives the cards not in hand.
		return hand ^ Card.all();
	}

	public static String saveAsString(int hand) {
		StringBuilder res = new StringBuilder();
		// Names come in iterator order, each followed by a space, so the result ends with a space.
		for (CardIterator iterator = iterator(hand); iterator.hasNext();) {
			res.append(iterator.next().shortName).append(" ");
		}
		return res.toString();
	}

	/**
	 * Sorts the current hand :
	 * • first level of sort is by suit: the trump suit first, then the other
	 * suits present in the hand, alternating between the black and the red suits,
	 * • second level of sort is by main rank for the suit different from trump and
	 * by trump rank for the trump suit.
	 *
	 * @param trump the trump suit (may be null)
	 * @param hand  the mask of the cards to sort
	 * @return the sorted cards
	 */
	public static List<Card> sortedHand(Character trump, int hand) {
		// suit[suitId] is each suit's sort key: the trump gets 1, and the other suits get 2
		// upward.
		int[] suit = new int[4];
		List<Card> cards = new ArrayList<>();
        for (CardIterator iterator = Card.iterator(hand); iterator.hasNext();) {
			cards.add(iterator.next());
		}
		int suitValue = 2;
		// Starts with the black suits and the red suits, then drops any suit absent from hand.
		List<Character> usedSuits = new ArrayList<>(Arrays.asList(new Character[] { 'c', 's' }));
		List<Character> secondSuits = new ArrayList<>(Arrays.asList(new Character[] { 'd', 'h' }));
		for (char suitName : Card.suits) {
			if ((hand & Card.all(suitName)) == 0) {
				usedSuits.remove(Character.valueOf(suitName));
				secondSuits.remove(Character.valueOf(suitName));
			}
		}
		List<Character> firstSuits;
		// firstSuits becomes the colour group that holds the trump. With no trump in the hand, it
		// is the group with fewer suits, or the black one on a tie. The other group leads after
		// the trump.
		if (usedSuits.contains(trump) || (!secondSuits.contains(trump) && secondSuits.size() >= usedSuits.size())) {
			firstSuits = usedSuits;
		} else {
			firstSuits = secondSuits;
		}
		// When firstSuits took the black list, usedSuits still points at that same list, so it is
		// switched to the red one.
		if (firstSuits != secondSuits) {
			usedSuits = secondSuits;
		}
		firstSuits.remove(trump);
		if (trump != null) {
			suit[Card.suitId(trump)] = 1;
		}
		// Each pass takes one suit from usedSuits and then swaps the lists, so the colours
		// alternate. With all four suits and hearts as trump, the keys are hearts 1, clubs 2,
		// diamonds 3, spades 4. With clubs, diamonds and spades and no trump, they are clubs 2,
		// diamonds 3, spades 4.
		while (!firstSuits.isEmpty() || !usedSuits.isEmpty()) {
			if (!usedSuits.isEmpty()) {
				suit[suitId(usedSuits.remove(0))] = suitValue++;
			}
			List<Character> temp = usedSuits;
			usedSuits = firstSuits;
			firstSuits = temp;
		}
		// '0' matches no suit, so with no trump every suit sorts by main rank.
		final char trumpSuit = trump == null ? '0': trump;
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card first, Card second) {
				int val1, val2;
				// Keys ascend, so within each suit the lowest card comes first.
				if (first.suit != second.suit) {
					val1 = suit[suitId(first.suit)];
					val2 = suit[suitId(second.suit)];
				} else if (first.suit == trumpSuit) {
					val1 = first.trumpRank;
					val2 = second.trumpRank;
				} else {
					val1 = first.mainRank;
					val2 = second.mainRank;
				}
				return Integer.compare(val1, val2);
			}
		});
		return cards;
	}

	public static int suitId(char suit) {
		// The suit id is also the card's bit offset within each group of four bits in a mask.
		switch (suit) {
		case 'c':
			return 0;
		case 'd':
			return 1;
		case 'h':
			return 2;
		case 's':
			return 3;
		default:
			throw new IllegalArgumentException("Don't know this suit: -" + suit + "-");
		}
	}
	public final int			id;
	public final char			suit;
	public final char			name;
	public final int			mainRank;
	public final int			trumpRank;
	public final int			mainValue;
	public final int			trumpValue;
	public final String			shortName;
	public final int			mask;
	private final int			lowerMainMask;
	private final int			greaterTrumpMask;

	/**
	 * mainRank comes from the name table. lowerMainMask must hold the masks of the lower cards of
	 * the same suit, as the static builder passes them.
	 */
	public Card(final int id, final char suit, final char name, final int trumpRank, final int mainValue,
			final int trumpValue, final int lowerMainMask) {
		this.id = id;
		this.suit = suit;
		this.name = name;
		this.mainRank = Card.name2mainRank(name);
		this.trumpRank = trumpRank;
		this.mainValue = mainValue;
		this.trumpValue = trumpValue;
		this.shortName = "" + suit + name;
		// Bits group by trump rank, four suits each. For example, the heart ace (trump rank 6,
		// suit 2) takes bit 5*4+2 = 22.
		final int rank = (trumpRank - 1) * 4 + suitId(this.suit);
		this.mask = 1 << rank;
		if (Integer.bitCount(mask) != 1) {
			throw new IllegalArgumentException();
		}
		this.lowerMainMask = lowerMainMask;
		// Every bit above this card's bit, in any suit, which allBetterTrump narrows to the suit.
		// For the heart ace (bit 22), the hearts above it are bits 26 and 30, the nine and the
		// jack. For the spade jack (bit 31), the result is 0.
		this.greaterTrumpMask = (-1 <<rank) ^ mask;
	}

	/**
	 * Gets the cards of the same suit that are not lower than this card in the
	 * main order.
	 *
	 * @return a bit mask, on the 32 cards, of these cards
	 */
	public int allBetterMains() {
		// For the club jack, lowerMainMask holds the seven, eight and nine, so this returns the
		// jack, queen, king, ten and ace of clubs.
		return Card.reverse(lowerMainMask) & Card.all(suit);
	}

	/**
	 * @return the mask of the cards of the same suit that are higher in the trump
	 *         order
	 */
	public int allBetterTrump() {
		return greaterTrumpMask & Card.all(suit);
	}

	/**
	 * Provides the cards of the given mask that are higher trumps of the same suit
	 * than this card.
	 *
	 * @param trumps the mask of the cards to filter
	 * @return the mask of the higher trumps found in it
	 */
	public int allBetterTrump(int trumps) {
		return trumps & allBetterTrump();
	}

    /**
     * Provides any card of the same suit which main rank is strictly lower than
     * the present card.
     *
     * @return the mask of all such cards
     */
    public int allLowerMains() {
        return this.lowerMainMask;
    }

    /**
     * @return the mask of the cards of the same suit that are lower in the trump
     *         order
     */
    public int allLowerTrumps() {
        // Removes this card and the higher trumps, then keeps the suit. For the heart ace, this
        // gives the seven, eight, queen, king and ten of hearts.
        return Card.reverse(this.greaterTrumpMask | this.mask) & Card.all(this.suit);
    }

    public Card after(char trumpName) {
        // Uses trump order when the card is of the trump suit and main order otherwise. Returns
        // null at the top of that order.
        return (this.suit == trumpName ? aftersTrump : aftersMain)[this.id];
    }

    public Card after(char trump, int hand) {
        Card res = (this.suit == trump ? aftersTrump : aftersMain)[this.id];
        // Skips higher cards held in hand and returns the first one absent from it, or null when
        // none is absent.
        while (res != null && res.in(hand)) {
            res = (this.suit == trump ? aftersTrump : aftersMain)[res.id];
        }
        return res;
    }

    public Card before(char trump) {
        if (suit == trump) {
            // Steps down one rank in the order that applies, and the lowest card gives null.
            int rank = trumpRank - 1;
            if (rank < 1) {
                return null;
            }
            return Card.getByTrumpRank (suit, rank);
        } else {
            int rank = mainRank - 1;
            if (rank < 1) {
                return null;
            }
            return Card.getByMainRank (suit, rank);
        }
    }

	public Card before(char trump, int hand) {
		Card res = before(trump);
		// Skips lower cards held in hand, in the same way as after(trump, hand).
		while (res != null && res.in(hand)) {
			res = res.before (trump);
		}
		return res;
	}

	public int classicRank() {
		// This is the inverse of getByClassicRank: the ten is classic 4, and the jack, queen and
		// king are classic 5 to 7.
		switch (mainRank) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 4;
		case 8:
			return 8;
		default:
			throw new IllegalStateException();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Card other = (Card) obj;
		// Cards are equal when their ids match, and the id also serves as the hash.
		return id == other.id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public boolean in(int game) {
		return (game & mask) != 0;
	}

	public boolean isBetterThan(Card card, char trump) {
		// A null card counts as beaten.
		if (card == null) {
			return true;
		}
		// An off-trump card loses to any trump. It beats a lower card of its own suit and any card
		// of another non-trump suit.
		if (suit != trump) {
			if (card.suit == trump) {
				return false;
			}
			return card.mainRank < mainRank || card.suit != suit;
		}
		// A trump card beats any non-trump card and any lower trump.
		return card.suit != trump || card.trumpRank < trumpRank;
	}

	public boolean isGlobalMaster(char trump, int hand) {
		Card next = after(trump, hand);
    	if (next != null) {
    		// A higher card of this suit is outside the given cards.
    		return false;
    	}
    	if (suit == trump) {
    		// The highest remaining trump cannot be beaten.
    		return true;
    	}
    	if ((hand & all(trump)) == all(trump)) {
    		// Every trump is in the given cards, so nobody else can cut this card.
    		return true;
    	}
    	return false;
	}

	public boolean isMasterForItsSuit(char trump, int hand) {
		// Trumps are ignored here, so an off-trump card can be master of its suit and still be
		// cut.
		return after(trump, hand) == null;
	}

	public boolean max(char trump) {
		if (suit != trump) {
			return mainRank == 8;
		}
		return trumpRank == 8;
	}

	@Override
	public String toString() {
		return shortName;
	}

	public int value(final char trump) {
		// For example, the jack is worth 2 off trump and 20 as trump.
		return suit != trump ? mainValue : trumpValue;
	}

	public static class CardIterator implements Iterator<Card>, Cloneable {
		/**
		 * bits shrinks as cards are returned. index counts down from 32, so cards come out from
		 * the highest id to the lowest.
		 */
		int bits;
		int index = all32CardsArray.length;

        CardIterator(int bits) {
            this.bits = bits;
		}

        @Override
		public CardIterator clone() {
			try {
				// Both fields are primitives, so the clone walks the remaining cards on its own.
				return (CardIterator) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException();
			}
		}

		@Override
		public Card next() {
			// Clears the returned card's bit, so hasNext turns false after the last card. Returns
			// null once index runs out.
			while (--this.index >= 0) {
				if ((this.bits & all32CardsArray[this.index].mask) != 0) {
					this.bits ^= all32CardsArray[this.index].mask;
					return all32CardsArray[this.index];
				}
			}
			return null;
		}

		@Override
		public boolean hasNext() {
			// Depends on bits rather than index, so it is true exactly while next() still has a
			// card to return.
			return this.bits != 0;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("not implemented: remove");
		}

		@Override
		public String toString() {
			return Integer.toBinaryString(bits);
		}
	}
}
