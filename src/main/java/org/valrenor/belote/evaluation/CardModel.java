/*
 * Values a single card using a ModelState that createState builds from a game and a Choice.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;

public interface CardModel {
    double value(ModelState state, Card card);

    ModelState createState(Game game, Choice choice);

    interface ModelState {
    }
}
