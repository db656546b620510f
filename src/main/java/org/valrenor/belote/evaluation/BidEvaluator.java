/*
 * Checks whether a hypothetical deal agrees with the bidding. The BidState constructor reads the
 * bids once and records, per player, the cards already played and the minimum counts of aces and
 * of nine and jack that their raises imply. isConsistent then tests a candidate deal, given as
 * per-player card bitmasks, against those minimums, and score turns the result into a weight of 1
 * or 0.01.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.BidStrategy;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class BidEvaluator implements Evaluator {
    @Override
    public float score(State istate, int[] playersMask) {
        BidState state = (BidState) istate;
        // An inconsistent deal gets a small positive weight rather than zero, so it is
        // down-weighted, not removed.
        return state.isConsistent(playersMask) ? 1 : 0.01f;
    }

    @Override
    public BidState createState(Game game, int[] playersMask, int[] knownHands) {
        return new BidState(game);
    }

    public class BidState extends State {
        final int[] playedCards;
        final int[] minAces;
        final int[][] minNineJacks;

        public BidState(Game game) {
            // Only the game is passed up; values stays null because this state is read through
            // isConsistent, not as encoded features.
            super(null, game);

            playedCards = new int[4];
            minAces = new int[4];
            minNineJacks = new int[4][4];
            for (char suit : Card.suits) {
                for (int playerId = 0; playerId < 4; playerId++) {
                    // playedCards is used as a card bitmask in isConsistent.
                    playedCards[playerId] = game.allPlayed(playerId);

                    int raise = BidStrategy.getPlayerSuitRaise(game.bids(), playerId, suit);
                    if (raise > 0) {
                        if (BidStrategy.isOwnerFirstInSuit(game.bids(), playerId, suit)) {
                            // minNineJacks is the minimum number of nine and jack this player must
                            // hold in the suit: 1 for an opening raise of 10, otherwise 2.
                            minNineJacks[playerId][Card.suitId(suit)] = (raise == 10) ? 1 : 2;
                        } else {
                            int partnerRaise = BidStrategy.getPlayerSuitRaise(game.bids(), Game.partner(playerId), suit);
                            if (partnerRaise == 10) {
                                minNineJacks[playerId][Card.suitId(suit)] = 1;
                            }

                            // Required aces come from the raise, less 10 unless the partner raised
                            // 20 or more, in integer tens. Example: a raise of 30 with a partner
                            // raise of 10 gives (30-10)/10 = 2, and in a non-trump suit one fewer,
                            // so 1; with a partner raise of 20 it gives 3.
                            int aces = (raise - (partnerRaise >= 20 ? 0 : 10)) / 10;
                            if (suit != game.trump()) {
                                --aces;
                            }
                            // minAces keeps the largest non-trump ace requirement over all
                            // suits.
                            minAces[playerId] = Math.max(minAces[playerId], aces);
                        }
                    }
                }
            }
        }

        boolean isConsistent(int[] playersMask) {
            int inconsistencies = 0;
            // The loop stops at the first player who breaks a requirement, since one is enough to
            // fail the deal.
            for (int playerId = 0; playerId < 4 && inconsistencies == 0; playerId++) {
                // A player's full hand is the cards the mask assigns plus those already played,
                // and it must total eight.
                int known = playersMask[playerId] | playedCards[playerId];
                int s = Integer.bitCount(known);
                if (s != 8) {
                    throw new IllegalStateException("s=" + s);
                }
                if (minAces[playerId] > 0 && Card.countNonTrumpAces(game.trump(), known) < minAces[playerId]) {
                    ++inconsistencies;
                }
                for (char suit : Card.suits) {
                    if (minNineJacks[playerId][Card.suitId(suit)] > 0 && Card.countNineJack(suit, known) < minNineJacks[playerId][Card.suitId(suit)]) {
                        ++inconsistencies;
                    }
                }
            }
            return inconsistencies == 0;
        }
    }
}
