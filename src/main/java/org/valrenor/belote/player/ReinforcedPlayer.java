/*
 * Picks a card by scoring each candidate with a neural network loaded from the "reinforced_nn.bin"
 * resource. The game is encoded once from the current player's view, then each candidate is marked
 * in the encoding and scored.
 */
package org.valrenor.belote.player;

import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.FeatureEncoder;
import org.valrenor.belote.Game;
import org.valrenor.belote.nn.NeuralNetwork;

public class ReinforcedPlayer extends BasePlayer {
   private static NeuralNetwork nn;

   /**
    * Synchronized lazy load of one network shared by every instance.
    */
   private static synchronized NeuralNetwork loadNetwork() {
      if(nn == null) {
         nn = NeuralNetwork.loadFromResource("reinforced_nn.bin");
      }
      return nn;
   }
   private transient FeatureEncoder featureEncoder = new FeatureEncoder();
   private final NeuralNetwork model = loadNetwork();


   @Override
   protected Card choose(Game game, int legalMoves, Choice choice) {
      if(choice == null) {
         choice = buildCandidates(game, legalMoves);
      }
      List<Card> candidates = choice.cards;
      if (candidates.size() == 1) 
         return candidates.get(0);
      if (candidates.isEmpty())
          throw new IllegalStateException("No cards to play for game:" + game);

      float bestScore = Float.MIN_VALUE; Card bestCard = null;
      float[] observedFeatures = featureEncoder.encodeObservation(game, game.currentPlayerId, choice.deal.excluded, choice.deal.guessedHands);
      for (Card candidate: candidates) {
         // The same feature array serves all candidates, so each card is marked before predict and
         // cleared after.
         featureEncoder.setPlayedCard(game, observedFeatures, candidate);
         float score = model.predict(observedFeatures)[0];
         featureEncoder.resetPlayedCard(game, observedFeatures, candidate);
         // The bestCard null test always takes the first candidate; a later one replaces it only
         // with a strictly higher score, so ties keep the earlier card.
         if (score > bestScore || bestCard == null) {
            bestScore = score; bestCard = candidate;
         }
      }
      return bestCard;
   }
}
