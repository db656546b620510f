/*
 * Checks the AvoidTrumpOvertake rule on seat 3, which plays last in a trump trick whose master
 * card is its partner's jack. The rule is tested on a candidate Choice built by BasePlayer from
 * the legal cards.
 */
package org.valrenor.belote.strategy.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.valrenor.belote.Card;
import org.valrenor.belote.Deals;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.BasePlayer;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.RuleBasedPlayer;

public class AvoidTrumpOvertakeTest {

	/**
	 * The rule keeps no state between tests, so one instance is enough.
	 */
	private final AvoidTrumpOvertake rule = new AvoidTrumpOvertake();

	/**
	 * Seat 0 leads the seven of trumps, seat 1 takes it with the jack, seat 2 plays the given card:
	 * seat 3 plays last, its partner master.
	 */
	private static Game lastToPlay(String third, String... hands) {
		Game game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", hands);
		game.registerPlay(Card.get("h7"));
		game.registerPlay(Card.get("hJ"));
		game.registerPlay(Card.get(third));
		return game;
	}

	private static Choice choice(Game game) {
		// The candidates are built from the legal cards only, so the rule chooses among playable
		// cards.
		return new BasePlayer().buildCandidates(game, game.regle().legalCards(game));
	}

	@Test
	public void twoCardsOfTheSuitGiveTheHigherToThePartner() {
		// Seat 3 holds hT and hQ, and its partner's hJ is the top trump, so no overtrump is
		// possible; hT, the higher of the two in trump order, goes to the partner.
		Game game = lastToPlay("h8", "h7 hA c7 c8 d7 d8 s7 s8", "hJ h9 c9 cT d9 dT s9 sT", "h8 hK cJ cQ dJ dQ sJ sQ", "hT hQ cK cA dK dA sK sA");
		Choice choice = choice(game);
		assertTrue(rule.isApplicable(choice, choice.deal, game));
		assertEquals(Card.get("hT"), rule.chooseCard(choice, choice.deal, game));
	}

	@Test
	public void voidInTheAskedSuitIsNotForThisRule() {
		// Seat 3 holds no hearts, so the trump asked for cannot be followed and the rule does not
		// apply.
		Game game = lastToPlay("s7", "h7 h8 h9 hT c7 c8 d7 d8", "hJ hA hK hQ c9 cT d9 dT", "cJ cQ cK cA s7 s8 s9 sT", "dJ dQ dK dA sJ sQ sK sA");
		Choice choice = choice(game);
		assertFalse(rule.isApplicable(choice, choice.deal, game));
		// The full rule-based player must still produce a legal card in this case.
		assertTrue(game.canPlay(new RuleBasedPlayer().play(game)));
	}
}
