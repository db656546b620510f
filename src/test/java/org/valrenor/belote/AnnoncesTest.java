package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnnoncesTest {

   @Test
   public void describedSequenceIsPlacedByTheCardsOthersPlay() {
      Game game = Deals.deal("(0,80,h,n)(1,0, ,P)(2,0, ,P)(3,0, ,P)", "s9 sT sJ hJ h9 hA cA dA", "dJ dQ dK c7 c8 d7 h7 s7", "c9 cJ cK d8 dT h8 hQ sK", "cT cQ d9 hT hK s8 sQ sA");
      for (String card : new String[] {"cA", "c7", "cK", "cQ"}) {
         game.registerAnnonce(Annonce.findAnnonce(game.currentHand(), null));
         game.registerPlay(Card.get(card));
      }
      // Seat 1's tierce to the king beats seat 0's tierce to the jack, which is told but not shown.
      game.registerPlay(Card.get("dA"));
      assertEquals(20, game.annonces.score(1));
      assertEquals(0, game.annonces.score(0));
      // Shown, it tells that seat 1 does not hold the ten below it.
      assertTrue(Card.get("dT").in(game.excluded[1]));
      // Seat 1 has now played a card of the diamond jack-ten-nine and none of the club or spade
      // ones (c7 is in none): seat 0's tierce is placed, the others exclude its cards and seat 0
      // the queen above it.
      game.registerPlay(Card.get("dJ"));
      int tierce = Card.hand("s9 sT sJ");
      assertEquals(tierce, game.excluded[2] & tierce);
      assertTrue(Card.get("sQ").in(game.excluded[0]));
   }
}
