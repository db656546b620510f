/*
 * Accumulates match statistics from finished games. Per-team arrays of size 2 hold points and
 * wins, and per-seat arrays of size 4 hold bidding habits, coinches and trick points.
 * updateFromGame drives both private updaters: updateBid runs for every game, while updateScore
 * runs only when someone bid, so trick and score totals ignore all-pass deals. equals and hashCode
 * cover every counter.
 */
package org.valrenor.belote;

import java.io.Serializable;
import java.util.Arrays;

public class GameSetStat implements Serializable {
  static final long serialVersionUID = 5798789854234679098L;

  public int singleGameCount;
  public int noBidderCount;
  /**
   * These three arrays are indexed by team 0/1; the arrays after them are indexed by seat 0-3.
   */
  public final int[] wonSingleGame;
  public final int[] wonFullGame;
  public final int[] singleGamePoints;
  public final int[] generales;
  public final int[] bidder;
  public final int[] bids;
  public final int[] finalBidder;
  public final int[] inGamePoints;
  public final int[] successfulBidder;
  public final int[] bidAndMiss;
  public final int[] coinches;
  public final int[] surcoinches;
  public final int[] inMyPartnerITrust;
  public final int[] iAmConfident;
  public final int[] coinchesAndWin;
  public final int[] surcoinchesAndWin;

  public GameSetStat() {
    wonSingleGame = new int[2];
    wonFullGame = new int[2];
    singleGamePoints = new int[2];
    generales = new int[4];
    bidder = new int[4];
    bids = new int[4];
    finalBidder = new int[4];
    inGamePoints = new int[4];
    successfulBidder = new int[4];
    bidAndMiss = new int[4];
    coinches = new int[4];
    surcoinches = new int[4];
    inMyPartnerITrust = new int[4];
    iAmConfident = new int[4];
    coinchesAndWin = new int[4];
    surcoinchesAndWin = new int[4];
  }

  /**
   * Counts each game. For a deal with a contract, it credits every seat that placed any bid in
   * bidder, and then in successfulBidder or bidAndMiss only if that seat is on the contract team,
   * depending on whether its team won.
   */
  private void updateBid(Game game) {
    singleGameCount++;
    ContractScore score = new ContractScore(game);
    if (game.bestBid() == null) {
      noBidderCount++;
    } else {
      for (int i = 0; i < 4; i++) {
        if (BidStrategy.hasPlayerBid(game.bids(), i)) {
          bidder[i]++;
          if (Game.sameTeam(i, game.bestBid().getBidderId())) {
            if (score.isWinningTeam(i % 2)) {
              successfulBidder[i]++;
            } else {
              bidAndMiss[i]++;
            }
          }
        }
      }
      // finalBidder and bids key on getBidderId, whereas the coinche counters below key on
      // bid.playerId.
      Bid bid = game.bestBid();
      finalBidder[bid.getBidderId()]++;
      bids[bid.getBidderId()] += bid.getAmount();
      if (bid.isCoinche()) {
        coinches[bid.playerId]++;
        if (score.isWinningTeam(bid.playerId % 2)) {
          coinchesAndWin[bid.playerId]++;
        }
      }
      // A surcoinche also counts as a coinche for the seat of the bid it answers (bid.contre). It
      // is split by whether isOwnerFirstInSuit holds for the surcoincher in the trump suit: no
      // goes to inMyPartnerITrust, yes goes to iAmConfident.
      if (bid.isSurCoinche()) {
        surcoinches[bid.playerId]++;
        if (score.isWinningTeam(bid.playerId % 2)) {
          surcoinchesAndWin[bid.playerId]++;
        }
        coinches[bid.contre.playerId]++;
        if (score.isWinningTeam(bid.contre.playerId % 2)) {
          coinchesAndWin[bid.contre.playerId]++;
        }
        if (!BidStrategy.isOwnerFirstInSuit(game.bids(), bid.playerId, bid.getTrump())) {
          inMyPartnerITrust[bid.playerId]++;
        } else {
          iAmConfident[bid.playerId]++;
        }
      }
    }
  }

  /**
   * Adds both teams' final scores and credits the game to team 0 if it won, otherwise to team 1,
   * so a game team 0 does not win counts for team 1.
   */
  private void updateScore(Game game) {
    ContractScore score = new ContractScore(game);
    singleGamePoints[0] += score.finalScore(0);
    singleGamePoints[1] += score.finalScore(1);

    if (score.isWinningTeam(0)) {
      wonSingleGame[0]++;
    } else {
      wonSingleGame[1]++;
    }

    boolean oneWinner = true;
    // A single pass over the 8 tricks does two jobs. oneWinner stays true only while each trick's
    // winner equals the previous one, and each trick's 4 card values under the trump go to the
    // seat that won it.
    for (int i = 0; i < 8; i++) {
      if (oneWinner) {
        if (i > 0 && game.winners[i] != game.winners[i - 1]) {
          oneWinner = false;
        }
      }
      for (int j = 0; j < 4; j++) {
        inGamePoints[game.winners[i]] += game.rounds[i][j].value(game.trump());
      }
    }
    // A seat that took all 8 tricks scores a generale.
    if (oneWinner) {
      generales[game.winners[0]]++;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so a subclass instance never equals a GameSetStat.
    if (o == null || GameSetStat.class != o.getClass()) {
      return false;
    }
    GameSetStat that = (GameSetStat) o;
    if (singleGameCount != that.singleGameCount) {
      return false;
    }
    if (noBidderCount != that.noBidderCount) {
      return false;
    }
    if (!Arrays.equals(wonSingleGame, that.wonSingleGame)) {
      return false;
    }
    if (!Arrays.equals(wonFullGame, that.wonFullGame)) {
      return false;
    }
    if (!Arrays.equals(singleGamePoints, that.singleGamePoints)) {
      return false;
    }
    if (!Arrays.equals(generales, that.generales)) {
      return false;
    }
    if (!Arrays.equals(bidder, that.bidder)) {
      return false;
    }
    if (!Arrays.equals(bids, that.bids)) {
      return false;
    }
    if (!Arrays.equals(finalBidder, that.finalBidder)) {
      return false;
    }
    if (!Arrays.equals(inGamePoints, that.inGamePoints)) {
      return false;
    }
    if (!Arrays.equals(successfulBidder, that.successfulBidder)) {
      return false;
    }
    if (!Arrays.equals(bidAndMiss, that.bidAndMiss)) {
      return false;
    }
    if (!Arrays.equals(coinches, that.coinches)) {
      return false;
    }
    if (!Arrays.equals(surcoinches, that.surcoinches)) {
      return false;
    }
    if (!Arrays.equals(inMyPartnerITrust, that.inMyPartnerITrust)) {
      return false;
    }
    if (!Arrays.equals(iAmConfident, that.iAmConfident)) {
      return false;
    }
    if (!Arrays.equals(coinchesAndWin, that.coinchesAndWin)) {
      return false;
    }
    if (!Arrays.equals(surcoinchesAndWin, that.surcoinchesAndWin)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, which keeps the two consistent.
    int result = singleGameCount;
    result = 31 * result + noBidderCount;
    result = 31 * result + Arrays.hashCode(wonSingleGame);
    result = 31 * result + Arrays.hashCode(wonFullGame);
    result = 31 * result + Arrays.hashCode(singleGamePoints);
    result = 31 * result + Arrays.hashCode(generales);
    result = 31 * result + Arrays.hashCode(bidder);
    result = 31 * result + Arrays.hashCode(bids);
    result = 31 * result + Arrays.hashCode(finalBidder);
    result = 31 * result + Arrays.hashCode(inGamePoints);
    result = 31 * result + Arrays.hashCode(successfulBidder);
    result = 31 * result + Arrays.hashCode(bidAndMiss);
    result = 31 * result + Arrays.hashCode(coinches);
    result = 31 * result + Arrays.hashCode(surcoinches);
    result = 31 * result + Arrays.hashCode(inMyPartnerITrust);
    result = 31 * result + Arrays.hashCode(iAmConfident);
    result = 31 * result + Arrays.hashCode(coinchesAndWin);
    result = 31 * result + Arrays.hashCode(surcoinchesAndWin);
    return result;
  }

  public void updateFromGame(Game game) {
    updateBid(game);
    if (game.bestBid() != null) {
      updateScore(game);
    }
  }

}
