package org.valrenor.belote.player;

import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;

public class Choice {
    public final HandEstimate deal;

    public final int position;

    public final int mask;

    public final List<Card> cards; // actual cards you can play

    /**
     * Builds a one-card choice with no deal. CompositeStrategy returns such a choice before any
     * rule reads deal.
     */
    public Choice(int position, Card card) {
        this.deal = null;
        this.position = position;
        this.mask = position;
        this.cards = Collections.singletonList(card);
    }

    public Choice(HandEstimate deal, int position, int mask, List<Card> cards) {
        this.deal = deal;
        this.position = position;
        this.mask = mask;
        // Rejects a mask that overlaps the bits of Card.reverse(position).
        if ((Card.reverse(position) & mask) != 0) {
            throw new IllegalStateException();
        }
        this.cards = cards;
    }
}
