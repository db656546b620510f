/*
 * Has four AI players of one level bid, announce and play complete seeded deals in the order
 * GameLoop uses, and checks that every card played is legal. The random and reinforced levels play
 * 100 deals each and the search level plays 30.
 */
package org.valrenor.belote.player;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;

public class PlayerFactoryTest {

	/**
	 * Four players of the level bid, announce and play seeded deals the way GameLoop asks them.
	 */
	private static void playDeals(String level, int count) {
		AbstractPlayer[] players = new AbstractPlayer[4];
		for (int i = 0; i < 4; i++) {
			// Each seat gets its own player instance.
			players[i] = PlayerFactory.create(level);
		}
		GameSet set = GameSet.createTargetScore(0, 3000);
		for (int seed = 0; seed < count; seed++) {
			set.newGameInSet();
			Game game = set.getCurrentGame();
			// The seed is the deal number, so a failing deal can be reproduced.
			game.dealDeck(new Random(seed));
			boolean bidAccepted = false;
			while (!bidAccepted) bidAccepted = game.registerBid(players[game.currentPlayerId].bid(game, set, true));
			while (!game.isFinished()) {
				// Annonces are asked for only during the first trick.
				if (game.currentRound == 0) {
					game.registerAnnonce(players[game.currentPlayerId].findAnnonces(game));
				}
				Card card = players[game.currentPlayerId].play(game);
				// The failure message includes the game's string form, so the illegal card can be
				// seen in context.
				assertTrue("level " + level + " played " + card + " in\n" + game, game.canPlay(card));
				game.registerPlay(card);
			}
			set.addScore(game);
		}
	}

	@Test
	public void randomLevelPlaysLegalCards() {
		playDeals("r", 100);
	}

	@Test
	public void reinforcedLevelPlaysLegalCards() {
		playDeals("d", 100);
	}

	@Test
	public void searchLevelPlaysLegalCards() {
		playDeals("s", 30);
	}
}
