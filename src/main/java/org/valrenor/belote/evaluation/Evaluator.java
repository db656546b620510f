/*
 * Scores a candidate assignment of cards to players against a State that createState builds once
 * for the game.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.Game;

public interface Evaluator {
    float score(State state, int[] playersMask);

    State createState(Game game, int[] playersMask, int[] knownHands);

    class State {
        final float[] values;
        final Game game;

        public State(float[] values, Game game) {
            this.values = values;
            this.game = game;
        }
    }
}
