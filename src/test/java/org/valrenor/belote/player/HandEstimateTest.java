package org.valrenor.belote.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.valrenor.belote.Card;
import org.valrenor.belote.Deals;
import org.valrenor.belote.Game;

public class HandEstimateTest {

	@Test
	public void predictWinSeesThePreviousSeatRuff() {
		Game game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "cA cT sA sT dA dT hJ h9", "c7 c8 c9 cJ d7 d8 d9 h7", "cQ cK dJ dQ dK s7 s8 h8", "hA hT hQ hK s9 sJ sQ sK");
		int aceOfTrumps = Card.get("hA").mask;
		// Seat 3, the last to play on seat 0's lead, is known to hold no club and the ace of trumps.
		int[] excluded = {Card.reverse(game.hand(0)), game.hand(0) | aceOfTrumps, game.hand(0) | aceOfTrumps, game.hand(0) | Card.all('c')};
		assertEquals(Boolean.TRUE, new HandEstimate(game, excluded).suitInfo('c').predictWin());
	}
}
