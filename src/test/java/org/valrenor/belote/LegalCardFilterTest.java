package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LegalCardFilterTest {

	private static void assertLegal(Game game, String cards) {
		assertEquals(Card.saveAsString(Card.hand(cards)), Card.saveAsString(game.regle().legalCards(game)));
	}

	private static void play(Game game, String card) {
		game.registerPlay(Card.get(card));
	}

	@Test
	public void followSuitTrumpOvertrumpUndertrumpAndPartnerMaster() {
		Game game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "hJ h7 cA c7 c8 cT dA d7", "hQ hK sK sQ d8 d9 dJ dQ", "h9 hA sA sJ s7 s8 dK dT", "hT h8 c9 cJ cQ cK s9 sT");
		// the leader may play any card of its hand, and only of its hand
		assertTrue(game.canPlay(Card.get("cA")));
		assertFalse(game.canPlay(Card.get("hQ")));
		play(game, "cA");
		// void in clubs, an opponent winning: trump
		assertLegal(game, "hQ hK");
		play(game, "hQ");
		// void in clubs, an opponent trumped: overtrump
		assertLegal(game, "h9 hA");
		play(game, "h9");
		// clubs held: follow suit
		assertLegal(game, "c9 cJ cQ cK");
		play(game, "c9");
		play(game, "sA");
		play(game, "s9");
		// void in spades, the partner master: any card
		assertLegal(game, "hJ h7 c7 c8 cT dA d7");
		play(game, "d7");
		play(game, "sQ");
		play(game, "hA");
		// trump led and no higher trump: any trump
		assertLegal(game, "hT h8");
		play(game, "h8");
		// trump led: a higher trump when there is one, and canPlay refuses the lower one
		assertLegal(game, "hJ");
		assertFalse(game.canPlay(Card.get("h7")));

		game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "cA c7 c8 c9 cT cJ cQ cK", "hA d7 d8 d9 dT dJ dQ dK", "h7 h8 s7 s8 s9 sT sJ sQ", "hJ h9 hT hQ hK dA sK sA");
		play(game, "cA");
		play(game, "hA");
		// void in clubs, an opponent trumped higher than any trump held: a lower trump
		assertLegal(game, "h7 h8");
	}
}
