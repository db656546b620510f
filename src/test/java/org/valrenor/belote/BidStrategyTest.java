package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.valrenor.belote.player.PlayerFactory;

public class BidStrategyTest {

	/**
	 * The bid of the seat to speak, holding the given hand, as GameLoop asks an AI seat for it.
	 */
	private static Bid bid(Game game, String hand) {
		game.hands[game.currentPlayerId] = Card.hand(hand);
		return PlayerFactory.create("s").bid(game, GameSet.createTargetScore(0, 3000), true);
	}

	@Test
	public void strongHandOpensWeakHandPasses() {
		Bid bid = bid(new Game(0, true), "hJ h9 hA h7 sA sK cA d7");
		assertTrue(bid.isStandard());
		assertEquals('h', bid.getTrump());
		assertTrue(bid(new Game(0, true), "c7 c8 d7 d8 h7 h8 s7 s9").isPass());
	}

	@Test
	public void coincheIsAnsweredBySurcoincheOrPass() {
		Game game = new Game(0, true);
		game.registerBid(Bid.createStandard(0, 'h', 80));
		game.registerBid(Bid.createCoinche(1, game.bestBid()));
		assertTrue(bid(game, "hJ cJ dJ sJ h7 c7 d8 s8").isSurCoinche());
		assertTrue(bid(game, "c7 c8 d7 d8 h7 h8 s7 s9").isPass());
		// a coinche on a capot is worth the capot
		assertEquals(Bid.CAPOT, Bid.createCoinche(1, Bid.createCapot(0, 'h', -1)).getBidAmount());
	}
}
