/*
 * Each play rule pairs an isApplicable test on the choice, estimate and game with chooseCard,
 * which may return null when nothing fits.
 */
package org.valrenor.belote.strategy.rules;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.player.HandEstimate;

public abstract class CardStrategy {

	public abstract Card chooseCard(Choice choice, HandEstimate estimate, Game game);
	
	public abstract boolean isApplicable(Choice choice, HandEstimate estimate, Game game);
	
}
