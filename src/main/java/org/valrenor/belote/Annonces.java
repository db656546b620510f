/*
 * Keeps the four players' announcements for one deal, decides which team's announcements count,
 * and turns shown or partly described sequences into per-player masks of cards a player cannot
 * hold. resolveAnnonces marks each Annonce shown, canceled or described, and score then sums a
 * team's shown, uncanceled values. setExcluded with a trump fills defaultExcludes and builds the
 * descSuite lists of described but unshown sequences; searchDescribedTierce does nothing until
 * then, because descSuite starts null. As cards are played, searchDescribedTierce narrows those
 * lists and drops them once every sequence is pinned to a suit. Card sets are int bit masks
 * combined with | and &.
 */
package org.valrenor.belote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Annonces implements Serializable, Cloneable {


   static final long serialVersionUID = 987356909874320985l;


   /**
    * One list per seat 0 to 3; a null entry means that seat has no list, and the methods here
    * check for null before iterating one.
    */
   public final List<Annonce>[] annonces = new ArrayList[4];
   /**
    * Team totals for seats 0 and 2 and for seats 1 and 3; together with the lists they are the
    * only fields used by equals and hashCode.
    */
   public int scoreAnnonce02 = 0;
   public int scoreAnnonce13 = 0;
   /**
    * Per-seat flag read by the card-based setExcluded, which returns at once while a seat's flag
    * is false.
    */
   private boolean[] hasNoTierce = new boolean[4];
   /**
    * Described but unshown, non-carre sequences per seat, built by setExcluded and trimmed by
    * searchDescribedTierce; null means nothing is left to infer.
    */
   private List<Annonce>[] descSuite = null;
   /**
    * When false, resolveAnnonces and setExcluded return without changing anything.
    */
   public final boolean withAnnonce;


   public Annonces(final boolean withAnnounces) {
      super();
      withAnnonce = withAnnounces;
   }


   @Override
   public Annonces clone() {
      try {
         // Object.clone copies fields shallowly, so the annonces array with its lists and
         // hasNoTierce stay shared with this instance; only descSuite gets fresh lists, so
         // removals by searchDescribedTierce on the clone leave this instance's lists intact.
         final Annonces clone = (Annonces)super.clone();
         if (clone.descSuite!=null){
            clone.descSuite = new LinkedList[4];
            for (int i=0; i<descSuite.length; i++){
               clone.descSuite[i] = new LinkedList<>();
               clone.descSuite[i].addAll(descSuite[i]);
            }
         }
         return clone;
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }



   @Override
   public boolean equals(final Object o) {
      if (this == o)
         return true;
      // withAnnonce, hasNoTierce and descSuite are ignored; the lists are compared element by
      // element through Arrays.equals.
      if (o == null || Annonces.class != o.getClass())
         return false;

      final Annonces annonces2 = (Annonces)o;

      if (scoreAnnonce02 != annonces2.scoreAnnonce02)
         return false;
      if (scoreAnnonce13 != annonces2.scoreAnnonce13)
         return false;
      return Arrays.equals(annonces, annonces2.annonces);
   }

   public boolean hasAnnonce() {
      boolean hasAnnounces = false;
      for (int i = 0; i < 4; i++) {
         if ((annonces[i] != null) && !annonces[i].isEmpty()) {
            hasAnnounces = true;
            break;
         }
      }
      return hasAnnounces;
   }


   @Override
   public int hashCode() {
      int result = Arrays.hashCode(annonces);
      result = 31 * result + scoreAnnonce02;
      result = 31 * result + scoreAnnonce13;
      return result;
   }

   /**
    * Returns the announcement made before player in this round that may beat the partner's, or
    * null. Position 0 has nobody before it. The seat just before, (player+3)%4, is an opponent; in
    * position 3 the first seat, (player+1)%4, is one too, and the stronger of the two is kept. The
    * result survives only if the partner at (player+2)%4 has none or it may be better than the
    * partner's best. Boolean.TRUE.equals treats a null comparison as not better.
    */
   public Annonce opponentBest(int firstPlayer, int player) {
      int position =Game.positionInRound(firstPlayer, player);
      Annonce max = null;
      if (position==0){
         return max;
      }
      max = Annonce.findMayBeBest(annonces[(player+3)%4]);
      // A carre whose major has trumpRank 8 is returned here, even in position 1 and without
      // comparing it to the partner's.
      if (max != null && max.isCarre && max.major.trumpRank==8) {
         return max;
      }
      // In position 1 only the carre case above gives a result.
      if (position==1){
         return null;
      }
      if (position==2){
         if (max==null){
            return null;
         }
      }
      else { // position==3
         Annonce otherAnnonce = Annonce.findMayBeBest(annonces[(player + 1) % 4]);
         if (otherAnnonce != null && (max==null || Boolean.TRUE.equals(otherAnnonce.isMayBeBetter(max)))) {
            max = otherAnnonce;
         }
      }
      if (max==null){
         return null;
      }
      Annonce otherAnnonce = Annonce.findMayBeBest(annonces[(player + 2) % 4]);
      if (otherAnnonce!=null && !Boolean.TRUE.equals(max.isMayBeBetter(otherAnnonce))){
         max = null;
      }
      return max;
   }


   /**
    * When winnerFirstRound names a seat, that team shows its announcements and the other team's
    * are canceled. Otherwise seats are visited from firstPlayer in turn order. A seat whose team
    * best may beat its own fully best announcement is skipped. A strictly better one becomes the
    * leader and is marked described. One that is surely worse is marked not described. An
    * undecided one facing an opposing leader becomes the challenger. An open challenger at the end
    * shows both contenders and cancels all lists; otherwise the leader's team is shown.
    */
   public void resolveAnnonces(int firstPlayer, char trump) {
      if (!hasAnnonce() || !withAnnonce) {
         return;
      }
      Integer winner = Annonce.winnerFirstRound(annonces);

      if (winner != null) {
         Annonce.markShown(annonces[winner]);
         int partner = (winner + 2)%4;
         Annonce.markShown(annonces[partner]);
         int nextOpponent = (partner + 1)%4;
         Annonce.markCanceled(annonces[nextOpponent]);
         Annonce.markCanceled(annonces[(nextOpponent + 2)%4]);
      } else {
         List<Annonce> notHiddenAnnounces = new ArrayList<>();
         if (annonces[0]!=null) {
            notHiddenAnnounces.addAll(annonces[0]);
         }
         if (annonces[2]!=null) {
            notHiddenAnnounces.addAll(annonces[2]);
         }
         Annonce bestTeamAnnounces02 = Annonce.findMayBeBest(notHiddenAnnounces);
         notHiddenAnnounces = new ArrayList<>();
         if (annonces[1]!=null){
            notHiddenAnnounces.addAll(annonces[1]);
         }
         if (annonces[3]!=null){
            notHiddenAnnounces.addAll(annonces[3]);
         }
         Annonce bestTeamAnnounces13 = Annonce.findMayBeBest(notHiddenAnnounces);
         int playerId = firstPlayer;
         Annonce bestUniqueAnnounce = null;
         Annonce annonceUnique = null;
         Annonce possibleBestChallengeur = null;
         for (int i = 0; i < 4; i++) {
            if (annonces[playerId]!=null && !annonces[playerId].isEmpty()){
               annonceUnique = Annonce.findFullyBest(trump, annonces[playerId]);
               // Empty branches leave the leader and challenger unchanged.
               if ((playerId==0 || playerId == 2) && Boolean.TRUE.equals(bestTeamAnnounces02.isMayBeBetter(annonceUnique))){
               }
               else if ((playerId==1 || playerId == 3) && Boolean.TRUE.equals(bestTeamAnnounces13.isMayBeBetter(annonceUnique))){
               }
               else if (bestUniqueAnnounce==null || Boolean.TRUE.equals(annonceUnique.isFullyBetterThan(bestUniqueAnnounce, trump))){
                  annonceUnique.described = true;
                  bestUniqueAnnounce = annonceUnique;
                  winner = playerId;
                  possibleBestChallengeur = null;
               }
               else if (Boolean.FALSE.equals(annonceUnique.isFullyBetterThan(bestUniqueAnnounce, trump))){
                  annonceUnique.described = false;
               }
               else if (winner==(playerId+2)%4){
               }
               else{
                  annonceUnique.described = true;
                  possibleBestChallengeur = annonceUnique;
               }
            }
            playerId++;
            playerId %= 4;
         }
         // Both contenders are flagged shown, then markCanceled runs over every seat's list.
         if (possibleBestChallengeur!=null){
            bestUniqueAnnounce.shown = true;
            possibleBestChallengeur.shown = true;
            for (int i=0; i<4; i++){
               Annonce.markCanceled(annonces[i]);
            }
         }
         else{
            Annonce.markCanceled(annonces[(winner + 1) % 4]);
            Annonce.markCanceled(annonces[(winner + 3) % 4]);
            Annonce.markShown(annonces[winner]);
            Annonce.markShown(annonces[(winner + 2) % 4]);
         }
      }
   }


   /**
    * Adds player's and player+2's shown, uncanceled values, so player must be 0 or 1 to name a
    * team and stay inside the array; for example, player 1 sums seats 1 and 3.
    */
   public int score(int player) {
      int score = 0;
      if (annonces[player] != null) {
         for (Annonce a : annonces[player]) {
            if (!a.canceled && a.shown) {
               score += a.value;
            }
         }
      }
      if (annonces[player+2] != null) {
         for (Annonce a : annonces[player+2]) {
            if (!a.canceled && a.shown) {
               score += a.value;
            }
         }
      }
      return score;
   }


   /**
    * Narrows described sequences using the cards seen so far. deck[p] gathers every card p played
    * in rounds before position, plus this round's cards from idPlayed up to, but not including,
    * idToPlay, and idToPlay's own card when excludeCard is set. For each sequence, the non-trump
    * suits whose copy of its ranks meets the mask are collected. When exactly one suit remains the
    * sequence is pinned: its neighbours go into the owner's excludes unless hands shows them, and
    * its cards go into the others' excludes.
    */
   public void searchDescribedTierce(char trump, int position, Card[][] cards, int idPlayed, int idToPlay, int[] hands, int played, int[] excludes, boolean excludeCard) {
      if (position==0 || position==7){
         return;
      }
      if (descSuite==null){
         return;
      }
      final int[] deck = new int[4];
      for (int round = 0; round < position; round++) {
         for (int player = 0; player < 4; player++) {
            deck[player] |= cards[round][player].mask;
         }
      }
      // Wraps after seat 3; for example, idPlayed 3 and idToPlay 1 add seats 3 and 0.
      for (; idPlayed != idToPlay; idPlayed++, idPlayed%=4) {
         deck[idPlayed] |= cards[position][idPlayed].mask;
      }
      if (excludeCard) {
         final Card card = cards[position][idToPlay];
         deck[idToPlay] |= card.mask;
      }
      int count = 0;
      for (int player=0; player<4; player++){
         // Without excludeCard, the seat about to play is left untouched.
         if (!excludeCard && player==idToPlay){
            continue;
         }
         if (descSuite[player].isEmpty()){
            continue;
         }
         // ^ binds tighter than |, so this is the optional hand OR (played XOR deck[player]).
         int mask = (excludeCard?0:hands[idToPlay]) | played ^ deck[player];
         for (Iterator<Annonce> iterator = descSuite[player].iterator(); iterator.hasNext();){
            Annonce a = iterator.next();
            StringBuilder builderSuite = new StringBuilder();
            for (char suit: Card.suits) {
               if (suit == trump){
                  continue;
               }
               // Ranks run down from the major: three of them, a fourth when value is at least 50,
               // and a fifth when value is 100.
               int suitMask = Card.getByClassicRank(suit, a.major.classicRank()).mask;
               suitMask |= Card.getByClassicRank(suit, a.major.classicRank()-1).mask;
               suitMask |= Card.getByClassicRank(suit, a.major.classicRank()-2).mask;
               if (a.value>=50){
                  suitMask |= Card.getByClassicRank(suit, a.major.classicRank()-3).mask;
               }
               if (a.value==100){
                  suitMask |= Card.getByClassicRank(suit, a.major.classicRank()-4).mask;
               }
               if ((suitMask & mask) != 0){
                  builderSuite.append(suit);
               }
            }
            // With no candidate suit, or several, the sequence stays pending and is counted.
            final boolean toOneSuite = builderSuite.length() == 1;
            if (toOneSuite) {
               if (excludeCard) {
                  iterator.remove();
               }
               // With major classic rank 6 and three cards, the rank under the sequence is 3 and
               // the one over it is 7; the under neighbour is skipped for value 100 or at rank 0
               // or below, and the over one beyond rank 8.
               final int neighboursUp = a.major.classicRank() - Integer.bitCount(a.cards);
               final int neighboursDown = a.major.classicRank() + 1;
               Card neighbourUp = null;
               Card neighbourDown = null;
               if (a.value <100 && neighboursUp >0){
                  neighbourUp = Card.getByClassicRank(a.major.suit, neighboursUp);
               }
               if (neighboursDown<=8){
                  neighbourDown = Card.getByClassicRank(a.major.suit, neighboursDown);
               }

               if ((neighbourUp != null) && !neighbourUp.in(hands[player])) {
                  excludes[player] |= neighbourUp.mask;
               }
               if ((neighbourDown != null) && !neighbourDown.in(hands[player])) {
                  excludes[player] |= neighbourDown.mask;
               }
               for (int otherPlayer = 0; otherPlayer < 4; otherPlayer++) {
                  if (otherPlayer != player) {
                     int m = played | excludes[otherPlayer];
                     // Other players exclude the sequence's cards unless all of them are already
                     // played or excluded.
                     if ((m & a.cards) != a.cards) {
                        excludes[otherPlayer] |= a.cards;
                     }
                  }
               }
            }
            else{
               count++;
            }
         }
      }
      // With excludeCard, pinned sequences were removed, so a zero count means the lists are empty
      // and later calls can return at once.
      if (excludeCard && count==0){
         descSuite = null;
      }
   }

   /**
    * Fills defaultExcludes from announcements that are shown, or described in trump. For such
    * non-carre sequences, the card just above the major and the card just below the lowest card
    * are excluded for the owner; a major of rank 5 with three cards excludes ranks 6 and 2. Their
    * cards are excluded for the other three seats. The method then rebuilds descSuite for
    * searchDescribedTierce.
    */
   public void setExcluded(char trump, int idToPlay, int[] defaultExcludes) {
      if (!withAnnonce){
         return;
      }
      for (int player = 0; player < 4; player++) {
         if (annonces[player] != null) {
            for (Annonce a : annonces[player]) {
               // && binds tighter than ||, so a described announcement counts only in trump, while
               // a shown one counts in any suit.
               if (!a.isCarre && (a.shown || a.described && a.major.suit == trump)) {
                  Card above = null;
                  if (a.major.classicRank()<8){
                     above = Card.getByClassicRank(a.major.suit, a.major.classicRank()+1);
                  }
                  Card below = null;
                  if (a.value<100 && a.major.classicRank()>Integer.bitCount(a.cards)) {
                     below = Card.getByClassicRank(a.major.suit, a.major.classicRank()-Integer.bitCount(a.cards));
                  }
                  if (above != null) {
                     defaultExcludes[player] |= above.mask;
                  }
                  if (below != null) {
                     defaultExcludes[player] |= below.mask;
                  }
               }
            }
         }
      }
      for (int player = 0; player < 4; player++) {
         if (annonces[player] != null) {
            for (Annonce a : annonces[player]) {
               if (a.shown || a.described && a.major.suit == trump) {
                  for (int otherPlayer = 0; otherPlayer < 4; otherPlayer++) {
                     if (otherPlayer != player) {
                        defaultExcludes[otherPlayer] |= a.cards;
                     }
                  }
               }
               // Every announcement of the seat, shown or not, removes its own cards from that
               // seat's entry.
               defaultExcludes[player] &= ~a.cards;
            }
         }
      }
      descSuite = new LinkedList[4];
      boolean anyDescribed = false;
      for (int player = 0; player < 4; player++) { // une liste des suites décrites pour chaque joueur
         descSuite[player] = new LinkedList<>();
         if (annonces[player]!=null){
            for (Annonce a :annonces[player]){
               if (a.described && !a.shown && !a.isCarre){
                  descSuite[player].add(a);
                  anyDescribed = true;
               }
            }
         }
      }
      // null instead of four empty lists lets searchDescribedTierce return at once.
      if (!anyDescribed){
         descSuite = null;
      }
   }
   /**
    * Infers cards that player cannot hold when hasNoTierce marks him as holding no run of three.
    * ref is his card this round, and earlier rounds are scanned for his plays of nearby ranks in
    * ref's suit. After cr-1 or cr+1, the cards that would complete a run of three with cr are
    * excluded; after cr-2 or cr+2, the gap card is excluded. count starts at 1 for ref and adds
    * earlier plays of rank cr in any suit.
    */
   public void setExcluded(Card[][] cards, final int position, int player, int mask, int[] excludes) {
      // on a détecté l'absence de tierce
      if ((position==0 || position==7) || !hasNoTierce[player]){
         return;
      }
      mask |= excludes[player];
      final Card ref = cards[position][player];
      final char suit = ref.suit;
      final int cr = ref.classicRank();
      Card minus = null,	minMinus = null, plus = null, plusPlus = null;
      int count = 1;
      if (cr >1){
         minus = Card.getByClassicRank(suit, cr-1, mask);
      }
      if (cr >2){
         minMinus = Card.getByClassicRank(suit, cr-2, mask);
      }
      if (cr<8){
         plus = Card.getByClassicRank(suit, cr+1, mask);
      }
      if (cr < 7){
         plusPlus = Card.getByClassicRank(suit, cr+2, mask);
      }

      for (int round=0; round<position; round++){
         if (cards[round][player].classicRank() == cr){ // même rang
            count++;
         }
         else if (cards[round][player] == minus){  // donc du suit
            if (minMinus != null){
               excludes[player] |= minMinus.mask;
            }
            if (plus != null){
               excludes[player] |= plus.mask;
            }
         }
         else if (cards[round][player] == plus){  // donc du suit
            if (plusPlus != null){
               excludes[player] |= plusPlus.mask;
            }
            if (minus != null){
               excludes[player] |= minus.mask;
            }
         }
         else if (cards[round][player] == minMinus){  // donc du suit
            if (minus != null){
               excludes[player] |= minus.mask;
            }
         }
         else if (plus != null){
            if (cards[round][player] == plusPlus){  // donc du suit
               excludes[player] |= plus.mask;
            }
         }
      }
      if (count==3 && cr>=3){ // trois cartes du même rang jouées : pas de quatrième
         for (char s: Card.suits){
            Card c = Card.getByClassicRank(s, cr);
            if (!c.in(mask)){
               excludes[player] |= c.mask;
            }
         }
      }
   }

   @Override
   public String toString() {
      return "Annonces{" +
         "withAnnonce=" + withAnnonce +
         ", annonces=" + Arrays.toString(annonces) +
         ", scoreAnnonce02=" + scoreAnnonce02 +
         ", scoreAnnonce13=" + scoreAnnonce13 +
         ", hasNoTierce=" + Arrays.toString(hasNoTierce) +
         '}';
   }
}
