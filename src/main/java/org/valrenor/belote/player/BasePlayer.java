/*
 * Prunes a player's legal cards, held as bit masks, before a concrete player picks one.
 * computeExclusions builds, for each seat, a mask of cards that seat cannot hold, then reruns
 * BidAnalysis.deduceHand until no seat's mask changes. buildCandidates feeds that mask array to a
 * HandEstimate and drops cards judged equivalent to another legal card. Subclasses override choose
 * to pick from the resulting Choice.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.valrenor.belote.BidAnalysis;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class BasePlayer extends AbstractPlayer {


   /**
    * Fills excludedCards, one mask per seat, as seen by playerId; the caller's array is
    * overwritten.
    */
   public void computeExclusions(Game game, int playerId, int[] excludedCards) {
      for(int i=0; i<4; i++) {
         // When game.copy is false, each seat's real hand must not overlap game.excluded; the
         // check is skipped when game.copy is set.
         if((!game.copy) && (game.hand(i) & game.excluded[i]) != 0) {
            throw new IllegalStateException("Wrong exclusion analysis - input. We excluded some card that the player actually has. i=" + i + ", currentPlayer=" + game.currentPlayerId);
         }
         if(playerId != i) {
            // Another seat cannot hold a card already played, a card the viewer holds, or a card
            // already in game.excluded for that seat.
            excludedCards[i] = game.excluded[i] | game.played | game.hand(playerId);
         } else {
            // The viewer's own seat gets Card.reverse of its hand, which the check below requires
            // to share no card with that hand.
            excludedCards[i] = Card.reverse(game.hand(playerId));
         }
         if((!game.copy) && (game.hand(i) & excludedCards[i]) != 0) {
            throw new IllegalStateException("Wrong guess on hands - pre");
         }
      }
      game.annonces.searchDescribedTierce(game.trump(), game.currentRound, game.rounds, game.currentFirstPlayerId, game.currentPlayerId,  game.hands, game.played, excludedCards, false);
      //on recommence tant qu'une deduction modifie les exclusions
      deduce:
      while(true) {
         // A true result from deduceHand for any other seat restarts the scan from seat 0, so the
         // method returns only after a full pass with no true result.
         for(int i=0; i<4; i++) {
            if(i != playerId && BidAnalysis.deduceHand(game, i, excludedCards)) {
               continue deduce;
            }
         }
         return;
      }
   }


   //méthode de base avec tous les ajustements possibles.
   public Choice buildCandidates(Game game, int legalMoves) {
      Iterator<Card> iter = Card.iterator(legalMoves);
      // With one legal card it is returned directly, and with none the result is null, both before
      // any exclusion work.
      if(Integer.bitCount(legalMoves) <= 1) {
         if(iter.hasNext()) {
            return new Choice(legalMoves, iter.next());
         }
         return null;
      }
      List<Card> candidateCards = new ArrayList<Card>(8);
      int[] excluded = new int[4];
      computeExclusions(game, game.currentPlayerId, excluded);
      HandEstimate estimate = new HandEstimate(game, excluded);
      boolean endOfAttack = Boolean.TRUE.equals(estimate.endGameBonus());
      int candidateMask = 0;
      while(iter.hasNext()) {
         Card card = iter.next();
         // When endGameBonus is TRUE, every card is handled as safe.
         Boolean safe = endOfAttack? Boolean.TRUE:estimate.isSafeToPlay(card);
         if(Boolean.TRUE.equals(safe)) {
            Card next = card.after(game.trump(), game.played);
            // A safe card is dropped if the next card above it, skipping played cards, is also
            // legal, so only the top of such a run is kept.
            if(next != null && next.in(legalMoves)) {
               simulationCount++;
               continue; //elimine
            }
            if(endOfAttack && card.suit == game.trump() && next == null) {
               // The top remaining trump is dropped if a legal non-trump exists, or if all legal
               // cards are trumps and a lower trump is held below the first gap.
               boolean enough = (Card.all(game.trump()) & legalMoves) != legalMoves;
               if(!enough) {
                  Card previous = card.before(game.trump(), game.played | legalMoves);
                  if(previous != null) {
                     //on cherche un atout plus faible encore en main
                     previous = previous.before(game.trump());
                     while(previous != null && !previous.in(legalMoves)) {
                        previous = previous.before(game.trump());
                     }
                     enough = previous != null;
                  }
               }
               if(enough) {
                  simulationCount++;
                  continue; //elimine
               }
            }
         }
         if(Boolean.FALSE.equals(safe)) {
            // An unsafe card is dropped if the card just below it is also legal, keeping the
            // lowest. Off-trump at position 1, the estimate's played mask replaces game.played.
            Card previous = card.before(game.trump(), (card.suit != game.trump() && game.positionInRound() == 1)? estimate.getPlayedMask():game.played);
            if(previous != null && previous.in(legalMoves)) {
               simulationCount++;
               continue; //elimine
            }
         }
         if(safe == null) {
            // With no verdict, a 7, or a non-trump 8, is dropped when the card directly above it
            // is legal.
            if(card.name == '7' || (card.name == '8' && card.suit != game.trump())) {
               if(card.after(game.trump()).in(legalMoves)) {
                  simulationCount++;
                  continue; //elimine
               } else if(card.suit != game.trump() && card.name == '7') {
                  Card an = Card.getByMainRank(card.suit, card.mainRank + 1);
                  Card an2 = Card.getByMainRank(card.suit, card.mainRank + 2);
                  // A non-trump 7 is kept if the card two ranks up is not held, the card one rank
                  // up is unplayed, or that card is winning the trick when not leading.
                  if(!an2.in(legalMoves) || !an.in(game.played) || (game.positionInRound() != 0 && an == game.winningCard())) {
                     candidateMask |= card.mask;
                     candidateCards.add(card);
                  } else {
                     simulationCount++; //elimine
                  }
                  continue;
               }
            }
         }
         candidateMask |= card.mask;
         candidateCards.add(card);
      }
      if(candidateCards.isEmpty()) {
         throw new IllegalStateException("We should have at least one result from " + Card.saveAsString(legalMoves) + " by " + game.currentPlayerId + ", positionAtRound=" + game.positionInRound() + " \n" + game);
      }
      return new Choice(estimate, legalMoves, candidateMask, candidateCards);
   }


   /**
    * A overrider
    */
   protected Card choose(Game game, int legalMoves, Choice choice) {
      // Subclasses must override this; reaching it throws.
      throw new AbstractMethodError();
   }

}
