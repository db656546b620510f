/*
 * Checks that a deal written by saveAsString reads back equal, both in mid-play and once finished,
 * that equality takes the annonces into account, and that clearing one seat's indirect call leaves
 * the other seats' calls as they were.
 */
package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class GameTest {

	@Test
	public void saveAsStringReadsBackTheSameDeal() {
		// A coinched and surcoinched deal stopped after 13 cards exercises the bids, the annonces
		// and a trick in progress.
		Game game = Deals.play(Deals.deal("(0,80,h,n)(1,0, ,C)(2,0, ,S)", Deals.HANDS), 13);
		Game read = Game.readFromString(game.saveAsString());
		assertEquals(game, read);
		assertEquals(game.saveAsString(), read.saveAsString());
		Deals.play(game, 32);
		assertEquals(game, Game.readFromString(game.saveAsString()));
		// no annonce in seat 0 on either side, and a tierce in seat 3 on one side only
		Game other = Deals.deal("(0,80,h,n)(1,0, ,C)(2,0, ,S)", Deals.HANDS);
		other.annonces.annonces[3] = Annonce.findAnnonce(Card.hand("s7 s8 s9"), null);
		assertNotEquals(Deals.deal("(0,80,h,n)(1,0, ,C)(2,0, ,S)", Deals.HANDS), other);
	}

	@Test
	public void clearIndirectCallClearsOnlyThatSeat() {
		Game game = new Game(0, true);
		// seat 1 calls hearts, seat 3 clubs
		game.setIndirectCall(1, 2);
		game.setIndirectCall(3, 0);
		// Only seat 1 is cleared; seat 3 must keep its club call.
		game.clearIndirectCall(1);
		assertEquals(Game.NO_TRUMP, game.getIndirectCall(1));
		assertEquals('c', game.getIndirectCall(3));
	}
}
