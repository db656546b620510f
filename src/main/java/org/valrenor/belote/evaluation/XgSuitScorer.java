/*
 * Scores a candidate bid by encoding the game with BiddingEncoder from the current player's seat
 * and returning the prediction of an XGModel read from the given stream.
 */
package org.valrenor.belote.evaluation;

import java.io.InputStream;

import org.valrenor.belote.BiddingEncoder;
import org.valrenor.belote.Game;
import org.valrenor.xgclient.XGModel;

public class XgSuitScorer implements SuitScorer {
    private final BiddingEncoder features = new BiddingEncoder();
    private final XGModel model;

    public XgSuitScorer(InputStream inputStream) {
        model = XGModel.loadFromStream(inputStream);
    }

    @Override
    public float score(char bid, Game game) {
        float[] x = features.encode(game, bid, game.currentPlayerId);
        return (float) model.predict(x);
    }
}
