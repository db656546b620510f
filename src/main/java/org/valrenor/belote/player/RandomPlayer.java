/*
 * Plays a uniformly random card among those buildCandidates keeps, rebuilding them even when a
 * Choice is passed.
 */
package org.valrenor.belote.player;

import java.util.List;
import java.util.Random;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class RandomPlayer extends BasePlayer {
   private final Random random = new Random();

   @Override
   protected Card choose(Game game, int legalMoves, Choice choice) {
      Choice c = buildCandidates(game, legalMoves);
      List<Card> candidates = c.cards;
      return candidates.get(random.nextInt(candidates.size()));
   }
}
