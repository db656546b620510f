package org.valrenor.belote;

/**
 * Deals for the tests: four hands, bids in the form Bid.saveAsString writes, and a play that
 * takes the first legal card Card.iterator gives, so each deal always ends the same way.
 */
public final class Deals {

	/**
	 * Seat 0 holds the belote and a tierce in hearts. Played out with hearts trump and seat 0
	 * leading, seats 0 and 2 take 111 card points and seats 1 and 3 take 51.
	 */
	public static final String[] HANDS = {"hJ hQ hK h7 cA sT d7 d8", "h9 hA c7 c9 cK sA s8 dT", "hT h8 cT cQ sK sQ dA dK", "c8 cJ s7 s9 sJ d9 dJ dQ"};

	public static Game deal(Game game, String bids, String... hands) {
		for (int i = 0; i < 4; i++) {
			game.hands[i] = Card.hand(hands[i]);
		}
		for (int t = 0; t < bids.length(); t = bids.indexOf(')', t) + 1) {
			game.registerBid(Bid.readFromString(game.bids(), bids, t));
		}
		return game;
	}

	/**
	 * The first bid's seat opens.
	 */
	public static Game deal(String bids, String... hands) {
		return deal(new Game(bids.charAt(1) - '0', true), bids, hands);
	}

	/**
	 * Plays up to count cards; in the first trick each seat announces all it holds.
	 */
	public static Game play(Game game, int count) {
		for (int i = 0; i < count && !game.isFinished(); i++) {
			if (game.currentRound == 0) {
				game.registerAnnonce(Annonce.findAnnonce(game.currentHand(), null));
			}
			game.registerPlay(Card.iterator(game.regle().legalCards(game)).next());
		}
		return game;
	}
}
