/*
 * Combines bid consistency with another evaluator's score. createState builds a base state and a
 * BidState for the same game; score gives 0.005 to any deal that contradicts the bidding and
 * otherwise defers to the base evaluator, so the bidding acts as a filter in front of it.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.Game;

public class FilteredEvaluator implements Evaluator {
    private final BidEvaluator bidEvaluator = new BidEvaluator();
    private final Evaluator baseEvaluator;

    public FilteredEvaluator(Evaluator baseEvaluator) {
        this.baseEvaluator = baseEvaluator;
    }

    @Override
    public float score(State istate, int[] playersMask) {
        FilteredState state = (FilteredState) istate;
        return state.bidState.isConsistent(playersMask) ? baseEvaluator.score(state.baseState, playersMask) : 0.005f;
    }

    @Override
    public State createState(Game game, int[] playersMask, int[] knownHands) {
        return new FilteredState(baseEvaluator.createState(game, playersMask, knownHands), bidEvaluator.createState(game, playersMask, knownHands));
    }

    class FilteredState extends State {
        final State baseState;
        final BidEvaluator.BidState bidState;

        public FilteredState(State baseState, BidEvaluator.BidState bidState) {
            // The wrapper keeps no values or game of its own; each evaluator reads its own inner
            // state.
            super(null, null);
            this.baseState = baseState;
            this.bidState = bidState;
        }
    }
}
