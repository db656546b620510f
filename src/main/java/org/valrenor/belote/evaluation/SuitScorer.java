/*
 * Gives a float score for a candidate bid in a game.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.Game;

public interface SuitScorer {
    float score(char bid, Game game);
}
