/*
 * Checks the per-team final scores ContractScore gives on deals played through to the end by
 * Deals: a made contract, a failed one, the coinche and surcoinche multipliers, and a capot. Most
 * deals reuse Deals.HANDS, where seats 0 and 2 take 111 card points and hold the belote and a
 * tierce, so an 80 hearts bid is made and a 160 hearts bid fails.
 */
package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContractScoreTest {

	/**
	 * Deals Deals.HANDS with the given bids and plays all 32 cards, since Deals.play stops early
	 * only if the deal is finished.
	 */
	private static ContractScore score(String bids) {
		return new ContractScore(Deals.play(Deals.deal(bids, Deals.HANDS), 32));
	}

	@Test
	public void madeContractAddsCardPointsBeloteAndAnnonces() {
		Game game = Deals.play(Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", Deals.HANDS), 32);
		assertEquals(111, game.scoreRaw(0));
		assertEquals(20, game.scoreBelote(0));
		assertEquals(20, game.annonces.score(0));
		ContractScore score = new ContractScore(game);
		assertTrue(score.isWinningTeam(0));
		// 111 + 80 + 20 + 20 and 51, rounded to the nearest ten
		assertEquals(230, score.finalScore(0));
		assertEquals(50, score.finalScore(1));
	}

	@Test
	public void failedContractGivesTheDefence160PlusTheBid() {
		// With Deals.HANDS the bidders take 111 card points, short of 160, so the contract fails.
		ContractScore score = score("(0,160,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)");
		assertFalse(score.isWinningTeam(0));
		// The bidders keep their belote; their tierce goes to the defence.
		assertEquals(20, score.finalScore(0));
		// 160 for all the card points, 160 for the bid and 20 for the bidders' tierce.
		assertEquals(160 + 160 + 20, score.finalScore(1));
	}

	@Test
	public void coincheDoublesAndSurcoincheQuadruplesTheWinnersScore() {
		// A coinched contract made counts 160 + 80 + 20 + 20 = 280 for the bidders.
		ContractScore coinched = score("(0,80,h,n)(1,0, ,C)(2,0, ,P)(3,0, ,P)(0,0, ,P)");
		assertEquals(280 * 2, coinched.finalScore(0));
		assertEquals(0, coinched.finalScore(1));
		assertEquals(280 * 4, score("(0,80,h,n)(1,0, ,C)(2,0, ,S)").finalScore(0));
		ContractScore failed = score("(0,160,h,n)(1,0, ,C)(2,0, ,P)(3,0, ,P)(0,0, ,P)");
		assertEquals(20, failed.finalScore(0));
		// The same failed 160 contract, 160 + 160 + 20 = 340, doubled by the coinche.
		assertEquals(340 * 2, failed.finalScore(1));
	}

	@Test
	public void capotScores250OverTheContract() {
		// Seat 0 holds all eight hearts, so every lead is a heart the others cannot follow and
		// seat 0 wins each of the eight tricks.
		Game game = Deals.play(Deals.deal("(0,0,h,A)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "h7 h8 h9 hT hJ hQ hK hA", "c7 cT cK d8 dJ dA s9 sQ", "c8 cJ cA d9 dQ s7 sT sK", "c9 cQ d7 dT dK s8 sJ sA"), 32);
		assertTrue(game.isCapot(1));
		ContractScore score = new ContractScore(game);
		// capot bonus, capot contract, the eight hearts announced as a 100, belote
		assertEquals(250 + 250 + 100 + 20, score.finalScore(0));
		assertEquals(0, score.finalScore(1));
	}
}
