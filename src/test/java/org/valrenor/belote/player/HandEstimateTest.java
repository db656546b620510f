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

	@Test
	public void partnerTrumpsCountFromTheTricksDone() {
		Game game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "hJ h9 dA d7 c7 c8 s7 s8", "hA hT h7 cA cT c9 sA sT", "hK hQ h8 d8 d9 dT dJ dQ", "dK cJ cQ cK sJ sQ sK s9");
		for (String card : new String[] {"hJ", "h7", "h8", "s9", "h9", "hT", "hQ", "sJ", "dA", "hA", "d8", "dK", "cA"}) {
			game.registerPlay(Card.get(card));
		}
		// Seat 0, the bidder, led the jack and the nine of trumps, and has not played in this trick.
		int[] excluded = new int[4];
		new BasePlayer().computeExclusions(game, 2, excluded);
		assertEquals(false, new HandEstimate(game, excluded).partnerHasFewTrumps());
	}
}
