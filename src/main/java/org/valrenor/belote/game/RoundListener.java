/*
 * Per-turn callbacks from the game loop: pre-annonce requests and declarations, annonce resolution
 * for each seat, card requests, played cards with the milliseconds spent waiting for them, and
 * round ends. After each one the loop blocks until its sequence reaches reportSequence.
 */
package org.valrenor.belote.game;

import java.util.List;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Card;

public interface RoundListener
{
	public abstract void preAnnonceRequested(GameLoop game, int playerId, long sequence);
	public abstract void preAnnonceMade(GameLoop game, int playerId, List<Annonce> passedAnnonces, long sequence);
	public abstract void annonceResolution(GameLoop game, int playerId, boolean annoncesDeclared, List<Annonce> success, long sequence);
	public abstract void cardRequested(GameLoop game, int playerId, long sequence);
	public abstract void cardPlayed(GameLoop game, int round, int playerId, Card playedCard, long computationMs, long sequence);
	public abstract void roundEnds(GameLoop game, int round, long sequence);
}
