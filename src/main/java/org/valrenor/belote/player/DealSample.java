/*
 * Produces guessed full deals that agree with known hands and per-seat exclusion masks, each
 * scored by an optional Evaluator. sampleHands draws random deals one card at a time.
 * SampleIterator instead enumerates deals depth-first up to a capacity. Both sort deals by
 * descending score when an evaluator is given and hand them out in that order.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.evaluation.Evaluator;

class DealSample {
   final Game game;
   /**
    * One mask per seat, indexed like game.hands.
    */
   final int[] hands;
   /**
    * Evaluator score of this deal, or 1 when no evaluator is used.
    */
   final double score;

   public DealSample(Game game, int[] hands, double score) {
      this.game = game;
      this.hands = hands;
      this.score = score;
   }
   
   
   /**
    * Each unseen card goes to a random seat that still needs cards and does not exclude it. Here
    * the remaining count includes the current player's seat, unlike generate below.
    */
   static SampleIterator sampleHands(Game game, int[] knownHands, int[] excludedCards, int maxDeals, Evaluator estimator) {
      List<DealSample> deals = new ArrayList<DealSample>(maxDeals);
      Evaluator.State context = null;
      if(estimator != null) {
         context = estimator.createState(game, excludedCards, knownHands);
      }
      Random random = new Random();
      // The deck to distribute is every card neither played nor already placed in a known hand.
      int deckMask = Card.reverse(game.played
         | knownHands[0] | knownHands[1] | knownHands[2] | knownHands[3]);
      int[] numCardsPerPlayer = new int[4];
      for (int i = 0; i < 4; i++) {
         numCardsPerPlayer[i] = Integer.bitCount(game.hand(i)) - Integer.bitCount(knownHands[i]);
      }
      
      while (maxDeals > 0) {
         // Fresh copies per attempt, so a failed deal leaves knownHands and the counts untouched.
         int[] handMasks = Arrays.copyOf(knownHands, 4);
         int[] counts = Arrays.copyOf(numCardsPerPlayer, 4);
         boolean complete = true;
         for(Iterator<Card> it = Card.iterator(deckMask); it.hasNext();) {
            Card card = it.next();
            int[] validPlayers = new int[4];
            int numCandidates = 0;
            for (int p = 0; p < 4; p++) {
               if (counts[p] > 0 && !card.in(excludedCards[p])) {
                  validPlayers[numCandidates++] = p;
               }
            }
            // If no seat can take this card, the attempt fails and does not reduce maxDeals.
            if (numCandidates == 0) {
               complete = false;
               break;
            }
            int idx = (numCandidates == 1) ? 0 : random.nextInt(numCandidates);
            handMasks[validPlayers[idx]] |= card.mask;
            counts[validPlayers[idx]]--;
         }
         // une donne incomplete est abandonnee et tiree a nouveau
         if (!complete) {
            continue;
         }
         double score = 1;
         if(estimator != null) {
            score = estimator.score(context, handMasks);
         }
         deals.add(new DealSample(game, handMasks, score));
         maxDeals--; 
      }

      if(estimator != null) {
         Collections.sort(deals, new Comparator<DealSample>(){
            @Override
            public int compare(DealSample o1, DealSample o2) {
               return Double.compare(o2.score, o1.score);
            };
         });
      }

      return new DealSample.SampleIterator(game, deals);
   }

   public boolean isConsistentWith(Game game){
      for(int i=0; i<4; i++) {
         // A sampled hand matches only if every card in it is in the game's real hand for that
         // seat.
         if((hands[i] & game.hands[i]) != hands[i]) {
            return false;
         }
      }
      return true;
   }
   
   @Override
   public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      for(int hand: hands) {
         stringBuilder.append(Card.saveAsString(hand)).append("\n");
      }
      stringBuilder.append(score);
      return stringBuilder.toString();
   }

   static class SampleIterator implements Iterator<DealSample>{
   
      /**
       * Index of the next sample returned by next.
       */
      int position = 0;
      final Game game;
      final List<DealSample> samples;
   
      /**
       * Upper bound on how many samples hasNext lets through, which can be below the number
       * generated.
       */
      final int size;
      final Evaluator estimator;
      final Evaluator.State context;
   
      private final int[] knownHands;
      private final int[] excludedCards;
      /**
       * Hard limit on generated samples; enumeration stops adding once it is reached.
       */
      final int capacity;
      

      /**
       * Wraps an existing list; size and capacity both equal its length and no evaluator is kept.
       */
      SampleIterator(Game game, List<DealSample> samples) {
         this.game = game;
         this.samples = samples;
         size = samples.size();
         estimator = null;
         context = null;
         knownHands = null;
         excludedCards = null;
         capacity = size;
      }

      SampleIterator(Game game, int[] knownHands, int[] excludedCards, int samplesCount, Evaluator estimator) {
         this.game = game;
         // For example, samplesCount 500 gives 20000 and samplesCount 3000 gives 30000.
         this.capacity = Math.max(samplesCount*10, 20000);
         samples = new ArrayList<DealSample>(capacity);
         this.size = samplesCount;
         this.knownHands = knownHands;
         this.excludedCards = excludedCards;
         this.estimator = estimator;
         context = (estimator != null)? estimator.createState(game, excludedCards, knownHands):null;
         generate();
      }
   
      private void generate() {
         int deckMask = Card.reverse(game.played
            | knownHands[0] | knownHands[1] | knownHands[2] | knownHands[3]);
         int[] handMasks = Arrays.copyOf(knownHands, 4);
         int[] counts = new int[4];
         for(int i=0; i<4; i++) {
            // The current player's count stays 0, so that seat receives no unseen card and its
            // hand must already be in knownHands.
            if(i == game.currentPlayerId) {
               continue;
            }
            counts[i] = Integer.bitCount(game.hand(i)) - Integer.bitCount(handMasks[i]);
         }
         Card.CardIterator iter = Card.iterator(deckMask);
         enumerate(counts, iter, handMasks);

         if(estimator != null) {
            Collections.sort(samples, new Comparator<DealSample>(){
               @Override
               public int compare(DealSample o1, DealSample o2) {
                  return Double.compare(o2.score, o1.score);
               };
            });
         }
      }
   
      /**
       * Depth-first over the deck: each card tries every seat with room that does not exclude it,
       * in seat order. It recurses on a cloned iterator so sibling branches resume at the same
       * next card.
       */
      void enumerate(int[] counts, Card.CardIterator iter, int[] handMasks) {
         if (!iter.hasNext()) {
            // handMasks is changed in place while backtracking, so each finished deal stores its
            // own copy.
            int[] sample = Arrays.copyOf(handMasks, 4);
            double score = 1;
            if(estimator != null) {
               score = estimator.score(context, sample);
            }
            samples.add(new DealSample(game, sample, score));
            return;
         }
   
         Card card = iter.next();
         for (int p = 0; p < 4; p++) {
            if (counts[p] > 0 && !card.in(excludedCards[p])) {
               // Once capacity is reached, no further branch is explored, so the kept deals are
               // the earliest in seat order.
               if (samples.size() >= capacity)
                  return;
               handMasks[p] |= card.mask;
               counts[p]--;
               enumerate(counts, iter.clone(), handMasks);
               // The card bit was not set before, because known hands are left out of the deck, so
               // XOR clears exactly what the line above added.
               handMasks[p] ^= card.mask;
               counts[p]++;
            }
         }
      }
      
      @Override
      public DealSample next(){
         return samples.get(position++);
      }
      @Override
      public boolean hasNext(){
         // Stops at samplesCount even if more deals were kept, or earlier if fewer exist.
         return position < size && position < samples.size();
      }
      @Override
      public void remove(){
         throw new RuntimeException("not implemented");
      }
   }
   
}
