/*
 * Represents one auction call: a standard contract with amount and trump, a pass, a capot, or a
 * coinche or surcoinche that points through contre to the call it doubles. The getters that follow
 * contre (amount, trump, bidder, capot) report the underlying contract, while equals, isBetterThan
 * and saveAsString use this call's own fields. saveAsString writes "(seat,amount,trump,code)" and
 * readFromString parses that form back, rebuilding contre from the earlier bids. isBetterThan
 * ranks calls, and delta measures a raise against the game's bid list.
 */
package org.valrenor.belote;

import java.io.Serializable;
import java.util.List;

public class Bid implements Serializable {

   static final long serialVersionUID = 4345678976234611202l;

   /**
    * Reported by getBidAmount for a capot, whose stored amount is 0.
    */
   public static final int CAPOT = 400;


   public final int playerId;
   public final int amount;
   private final char trump;
   public final Bid contre;
   public final SpecialBid special;
   /**
    * -1 when no estimate is given, as in the shorter constructors and in readFromString.
    */
   public final int rawEstimate;

   public Bid(int playerId, char trump, Bid contre, SpecialBid special, int estimate) {
      this(playerId, 0, trump, contre, special, estimate);
   }


   public Bid(int playerId, int amount, char trump) {
      this(playerId, amount, trump, -1);
   }


   /**
    * Only standard bids pass through these checks: a seat from 0 to 3 and an amount of at least
    * 80.
    */
   public Bid(int playerId, int amount, char trump, int estimate) {
      if (playerId < 0 || playerId > 3){
         throw new IllegalArgumentException("Bad player:" + playerId);
      }

      if (amount < 80){
         throw new IllegalArgumentException("Bad amount:" + amount);
      }

      this.playerId = playerId;
      this.amount = amount;
      this.trump = trump;
      this.contre = null;
      this.special = null;
      this.rawEstimate = estimate;
   }


   /**
    * Performs no range checks; it only requires contre for a coinche or surcoinche.
    */
   public Bid(int playerId, int amount, char trump, Bid contre, SpecialBid special, int estimate) {
      this.playerId = playerId;
      this.trump = trump;
      this.amount = amount;
      this.contre = contre;
      this.special = special;
      this.rawEstimate = estimate;

      if ((special == SpecialBid.COINCHE || special == SpecialBid.SURCOINCHE) && contre == null) {
         throw new IllegalArgumentException("bad bid " + playerId + ", " + special);
      }
   }


   public Bid(int playerId, Bid contre, SpecialBid special) {
      this(playerId, 0, ' ', contre, special, -1);
   }

   /**
    * Inverse of special2char; 'n' is a standard bid, and any unknown code throws.
    */
   private static SpecialBid charToSpecial(final char c) {
      switch (c) {
         case 'A':
            return SpecialBid.CAPOT;
         case 'C':
            return SpecialBid.COINCHE;
         case 'P':
            return SpecialBid.PASS;
         case 'n':
            return null;
         case 'S':
            return SpecialBid.SURCOINCHE;
         default:
            throw new IllegalStateException("" + c);
      }
   }

   public static Bid createCapot(int playerId, char trump, int estimate) {
      return new Bid(playerId, trump, null, SpecialBid.CAPOT, estimate);
   }

   /**
    * The coinche stores amount 0 and a blank trump; its getters read the real values through b.
    */
   public static Bid createCoinche(int playerId, Bid b) {
      if (!(b.isStandard() || b.isCapot())) {
         throw new IllegalStateException("b should be a standard bid, b=" + b);
      }
      return new Bid(playerId, b, SpecialBid.COINCHE);
   }

   public static Bid createPass(int playerId) {
      return new Bid(playerId, null, SpecialBid.PASS);
   }

   public static Bid createStandard(int playerId, char trump, int amount) {
      return new Bid(playerId, amount, trump);
   }

   public static Bid createSurcoinche(int playerId, Bid b) {
      if (!b.isCoinche()) {
         throw new IllegalStateException("b should be a coinche, b=" + b);
      }
      return new Bid(playerId, b, SpecialBid.SURCOINCHE);
   }

   /**
    * t must index the opening '(' of a saved bid. Tracing "(1,100,H,n)" from t=0: the seat is at
    * index 1 and the first digit at 3; t then moves to 5 while the next char is not ','; the trump
    * is at 7 and the code at 9. For a coinche or surcoinche, the parsed amount and trump are
    * dropped and contre becomes the latest non-pass bid in bids; with none, it throws. t is passed
    * by value, so the caller must advance past this bid itself.
    */
   public static Bid readFromString(final List<Bid> bids, final String s, int t) {
      int playerId = s.charAt(++t) - '0';
      int amount = s.charAt(t+2) - '0';
      t+=2;
      while (s.charAt(t+1) != ','){
         amount= amount*10 + s.charAt(t+1) - '0';
         t++;
      }
      char trump = s.charAt(t + 2); // + ','
      final char bidType = s.charAt(t + 3 + 1);
      final SpecialBid special = charToSpecial(bidType);
      if (special == null) {
         return new Bid(playerId, amount, trump);
      }
      if (special == SpecialBid.PASS) {
         return createPass(playerId);
      }
      if (special == SpecialBid.CAPOT) {
         return createCapot(playerId, trump, -1);
      }
      for (int i = bids.size() - 1; i >= 0; i--) {
         if (!bids.get(i).isPass()) {
            return new Bid(playerId, bids.get(i), special);
         }
      }
      throw new IllegalStateException();
   }

   private static char special2char(final SpecialBid special) {
      if (special == null) {
         return 'n';
      }
      if (special == SpecialBid.PASS) {
         return 'P';
      }
      if (special == SpecialBid.CAPOT) {
         return 'A';
      }
      if (special == SpecialBid.COINCHE) {
         return 'C';
      }
      if (special == SpecialBid.SURCOINCHE) {
         return 'S';
      }
      throw new IllegalStateException("" + special);
   }

   /**
    * Raise over the last non-pass bid before this one in g.bids(), starting from 70; bids 80,
    * pass, 100 give 10 for the 80 and 20 for the 100. The search stops at the first bid that
    * equals this one.
    */
   public int delta(Game g) {
      int maxAmount = 70;
      for (Bid b : g.bids()) {
         if (equals(b)) {
            return (amount - maxAmount);
         }
         if (!b.isPass()) {
            maxAmount = b.amount;
         }
      }
      throw new IllegalStateException("Bid should be in the list from game");

   }

   /**
    * Compares seat, amount, special and trump only; contre and rawEstimate are ignored. hashCode
    * leaves out special, so equal bids still hash alike.
    */
   @Override
   public boolean equals(final Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      final Bid bid = (Bid) o;

      if (playerId != bid.playerId) {
         return false;
      }
      if (amount != bid.amount) {
         return false;
      }
      if (special != bid.special) {
         return false;
      }
      return trump == bid.trump;

   }

   public int getAmount() {
      // A coinche or surcoinche reports the amount at the end of its contre chain.
      return contre == null ? amount : contre.getAmount();
   }

   public int getBidAmount() {
      return (isCapot() ? CAPOT : getAmount());
   }

   public int getBidderId() {
      return contre == null ? playerId : contre.getBidderId();
   }

   public Bid getRealBid() {
      return contre == null ? this : contre.getRealBid();
   }

   public char getTrump() {
      return contre == null ? trump : contre.getTrump();
   }

   @Override
   public int hashCode() {
      int result = playerId;
      result = 31 * result + amount;
      result = 31 * result + trump;
      return result;
   }

   /**
    * Anything beats null or a pass. A surcoinche beats every other call and nothing beats it; a
    * coinche beats all but a surcoinche, which alone beats it. A capot beats any non-capot.
    * Otherwise the larger amount wins, so equal amounts, and two capots created with amount 0, are
    * not better.
    */
   public boolean isBetterThan(final Bid b) {
      if (b==null){
         return true;
      }
      if (b.isPass()) {
         return true;
      }
      if (b.special == SpecialBid.SURCOINCHE) {
         return false;
      }
      if (special == SpecialBid.SURCOINCHE) {
         return true;
      }
      if (b.special == SpecialBid.COINCHE) {
         return false;
      }
      if (special == SpecialBid.COINCHE) {
         return true;
      }
      if (special == SpecialBid.CAPOT && b.special!= SpecialBid.CAPOT) {
         return true;
      }
      if (special != SpecialBid.CAPOT && b.special == SpecialBid.CAPOT) {
         return false;
      }
      return amount > b.amount;
   }

   public boolean isCapot() {
      // Follows contre, so a coinche of a capot also counts as a capot.
      return (contre == null ? (special == SpecialBid.CAPOT) : contre.isCapot());
   }

   public boolean isCoinche() {
      return special == SpecialBid.COINCHE;
   }

   public boolean isPass() {
      return special == SpecialBid.PASS;
   }

   public boolean isStandard() {
      return special == null;
   }

   public boolean isSurCoinche() {
      return special == SpecialBid.SURCOINCHE;
   }

   /**
    * Seats of equal parity are partners: 0 with 2, 1 with 3.
    */
   public boolean sameTeam(int pi) {
      return (playerId % 2 == pi % 2);
   }

   /**
    * A pass or coinche is saved with amount 0 and a blank trump, which readFromString reads back
    * as one digit and one char.
    */
   public String saveAsString() {
      return "(" + playerId + "," + amount + "," + trump + "," + special2char(special) + ")";
   }

   @Override
   public String toString() {
      // The trump follows both the capot label and the amount text; pass, coinche and surcoinche
      // print no trump.
      return "Bid: playerId=" + playerId + ", " + (isPass() ? "pass" : (isCoinche() ? "coinche" : (isSurCoinche() ? "surcoinche" : (isCapot()?"capot ":"amount=" + amount + ", trump=") + trump)));
   }


   public enum SpecialBid {
      PASS,
      CAPOT,
      COINCHE,
      SURCOINCHE
   }
}
