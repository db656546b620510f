/*
 * Scores deals with an XGModel loaded from a stream. createState encodes the game's known
 * information once into a feature vector; each score call writes the candidate deal's opponent
 * cards into that same vector through markOpponentCards and returns the model's prediction. The
 * encoder and the vector are reused across calls.
 */
package org.valrenor.belote.evaluation;

import java.io.InputStream;

import org.valrenor.belote.FeatureEncoder;
import org.valrenor.belote.Game;
import org.valrenor.xgclient.XGModel;

public class XgEvaluator implements Evaluator {
    private final FeatureEncoder encoder = new FeatureEncoder();

    private final XGModel model;

    public XgEvaluator(InputStream inputStream) {
        model = XGModel.loadFromStream(inputStream);
    }

    @Override
    public float score(State istate, int[] playersMask) {
        encoder.markOpponentCards(istate.game, istate.values, playersMask);
        return (float) model.predict(istate.values);
    }

    @Override
    public State createState(Game game, int[] playersMask, int[] knownHands) {
        float[] x = encoder.encodeKnowledge(game, playersMask, knownHands, new int[4]);
        return new State(x, game);
    }
}
