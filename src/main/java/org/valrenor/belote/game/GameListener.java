/*
 * Game-level callbacks from the loop: round and bid-phase ends, new and finished games, and
 * failures. Every method except problemMet receives a sequence, and the loop stays blocked until
 * that sequence is passed to reportSequence.
 */
package org.valrenor.belote.game;

import org.valrenor.belote.Bid;
import org.valrenor.belote.Game;

public interface GameListener
{
	public abstract void roundEnded(GameLoop game, int round, long sequence);
	public abstract void bidPhaseEnded(GameLoop game, Game currentGame, Bid bestBid, long sequence);
	public abstract void gameEnded(GameLoop game, Game currentGame, long sequence);
	public abstract void newGame(GameLoop game, long sequence);
	public abstract void problemMet(GameLoop game, Throwable exception);
}
