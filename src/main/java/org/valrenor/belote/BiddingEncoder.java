/*
 * Encodes one player's view of a game as 81 floats: up to four recent non-pass bids per relative
 * seat, then the opening seat, then a one-hot mask of the hand. encode allocates the zeroed array
 * and fillBiddingFeatures fills it.
 */
package org.valrenor.belote;

import java.util.Iterator;

public class BiddingEncoder extends CardTables {

  private void fillBiddingFeatures(Game game,
                                   char trump,
                                   int forPlayer,
                                   float[] gameFeatures) {
    int[] playerCursors = new int[4];
    for (int k = game.bids().size() - 1; k >= 0; k--) {
      Bid bid = game.bids().get(k);
      if (bid.isPass()) {
        continue;
      }
      int relPlayer = relativeSeat(forPlayer, bid.playerId) - 1;
      // The slot is cursor*12 + seat*3, with bids read newest first; e.g. seat 2's second bid
      // starts at 12+6=18. A fifth bid for a seat would start at 48 or beyond and is dropped.
      int start = playerCursors[relPlayer]++ * 3 * 4 + relPlayer * 3;
      if (start >= 12 * 4) {
        // overflow ignore
        continue;
      }
      gameFeatures[start++] = bid.isStandard() ? bid.amount : 0f;
      gameFeatures[start++] = bid.isStandard() ? 0f : bid.isCapot() ? 1f : bid.isCoinche() ? 2f : 3f;
      gameFeatures[start++] = bid.isStandard() || bid.isCapot() ? suitOrder(trump, bid.getTrump()) : 0f;
    }
    gameFeatures[12 * 4] = relativeSeat(forPlayer, game.initialFirstPlayer());
    Iterator<Card> iterator = Card.iterator(game.hand(forPlayer));
    while (iterator.hasNext()) {
      Card card = iterator.next();
      // Hand cards sit after the 48 bid slots and the seat value at 48, so cardIndex must stay
      // below 32.
      gameFeatures[cardIndex(card, trump) + 1 + 12 * 4] = 1f;
    }
  }

  public float[] encode(Game game, char trump, int forPlayer) {
    float[] gameFeatures = new float[4 * 3 * 4 + 1 + 4 * 8]; // 81 features
    fillBiddingFeatures(game, trump, forPlayer, gameFeatures);
    return gameFeatures;
  }

}
