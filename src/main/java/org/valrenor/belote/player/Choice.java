/*
 * Holds the cards a player may play at one decision point, with the legal-move bitmask, a second
 * mask and, when given, the hand estimate behind them.
 */
package org.valrenor.belote.player;

import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;

public class Choice {
    public final HandEstimate deal;

    public final int legalMoves;

    public final int mask;

    public final List<Card> cards; // actual cards you can play

    /**
     * A single-card choice has no deal and uses legalMoves as its mask.
     */
    public Choice(int legalMoves, Card card) {
        this.deal = null;
        this.legalMoves = legalMoves;
        this.mask = legalMoves;
        this.cards = Collections.singletonList(card);
    }

    public Choice(HandEstimate deal, int legalMoves, int mask, List<Card> cards) {
        this.deal = deal;
        this.legalMoves = legalMoves;
        this.mask = mask;
        // Rejects a mask that overlaps the bits of Card.reverse(legalMoves).
        if ((Card.reverse(legalMoves) & mask) != 0) {
            throw new IllegalStateException();
        }
        this.cards = cards;
    }
}
