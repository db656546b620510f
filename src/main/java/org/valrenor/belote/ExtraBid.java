/*
 * A Bid carrying an extra tie-break value, ordered so the stronger candidate compares higher. The
 * constructors that take only a Bid turn it into a capot for the same player, trump and estimate,
 * and toBid drops extraValue to give back a plain Bid.
 */
package org.valrenor.belote;

class ExtraBid extends Bid implements Comparable<ExtraBid> {

  final int extraValue;

  public ExtraBid(int playerId, int amount, char trump, int extraValue, int rawEstimate) {
    super(playerId, amount, trump, rawEstimate);
    this.extraValue = extraValue;
  }

  public ExtraBid(int playerId, Bid contre, SpecialBid special, int extraValue) {
    super(playerId, contre, special);
    this.extraValue = extraValue;
  }

  public ExtraBid(Bid bid) {
    super(bid.playerId, bid.getTrump(), null, SpecialBid.CAPOT, bid.rawEstimate);
    this.extraValue = 0;
  }

  public ExtraBid(Bid bid, int extraValue) {
    super(bid.playerId, bid.getTrump(), null, SpecialBid.CAPOT, bid.rawEstimate);
    this.extraValue = extraValue;
  }

  public static ExtraBid createCoinche(int playerId, Bid bid, int extraValue) {
    return new ExtraBid(playerId, bid, SpecialBid.COINCHE, extraValue);
  }

  public static ExtraBid createPass(int playerId, int extraValue) {
    return new ExtraBid(playerId, null, SpecialBid.PASS, extraValue);
  }

  @Override
  public int compareTo(ExtraBid o) {
    // Any capot outranks any non-capot, and two capots compare equal.
    if (o.isCapot() && this.isCapot()) {
      return 0;
    }
    if (o.isCapot()) {
      return -1;
    }
    if (this.isCapot()) {
      return 1;
    }
    // When both estimates are known (-1 marks unknown) and differ by more than 10, the estimate
    // decides: 95 beats 80 even if the 80 bid has the higher amount. Otherwise amount decides,
    // then estimate, then extraValue.
    if (this.rawEstimate != -1 && o.rawEstimate != -1 && Math.abs(this.rawEstimate - o.rawEstimate) > 10) return Integer.compare(this.rawEstimate, o.rawEstimate);
    var amountCompare = Integer.compare(this.amount, o.amount);
    if (amountCompare != 0) {
      return amountCompare;
    }
    if (this.rawEstimate != -1 && o.rawEstimate != -1) {
      var rawCompare = Integer.compare(this.rawEstimate, o.rawEstimate);
      if (rawCompare != 0) {
        return rawCompare;
      }
    }
    return Integer.compare(this.extraValue, o.extraValue);
  }

  Bid toBid() {
    return new Bid(playerId, amount, getTrump(), contre, special, rawEstimate);
  }

}
