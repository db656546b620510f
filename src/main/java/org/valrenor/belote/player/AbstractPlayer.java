/*
 * Base class for card-playing players. play asks the game's rules for the legal-card bitmask and
 * passes it to the subclass's choose with no precomputed candidates. bid builds a bid strategy,
 * with score gaps when a game set is given. findAnnonces looks for the current hand's
 * announcements against the opponents' best. Subclasses append their decision details to the
 * shared log, which describe returns.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.List;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.BidStrategy;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.Bid;

public abstract class AbstractPlayer{

	public long simulationCount = 0;

	protected boolean verbose = false;

	protected final StringBuilder log = new StringBuilder();

	/**
	 * Seat 0 maps to a down arrow, 2 to up, 1 to right and 3 to left; any other id throws.
	 */
	public static char directionArrow(int currentPlayerId) {
		char subIconChar;
		switch(currentPlayerId){
		case 0 : subIconChar = '\u2193'; break;		// down
		case 2 : subIconChar = '\u2191'; break;		// UP
		case 1 : subIconChar = '\u2192'; break;		// right
		case 3 : subIconChar = '\u2190'; break;		// left
		default : throw new IllegalArgumentException("Don't know this player:"+currentPlayerId);
		}
		return subIconChar;
	}

	/**
	 * Log of the last decisions, or "no details" when nothing was logged.
	 */
	public String describe() {
		return log.length() > 0 ? log.toString() : "no details";
	}

	/**
	 * The validCards result is what play passes on as legalMoves.
	 */
	public int legalCards(Game g) {
		return g.regle().legalCards(g);
	}

	public List<Annonce> findAnnonces(Game g) {
		// When the best bid is a capot that our side did not take, an empty list is returned and
		// no announcements are searched.
		if(g.bestBid().isCapot() && !g.weTook()){
			return new ArrayList<Annonce>(0);
		}
		return Annonce.findAnnonce(g.currentHand(), g.annonces.opponentBest(g.initialFirstPlayer(), g.currentPlayerId));
	}

	public Bid bid(Game g, GameSet gameSet, boolean announces){
		BidStrategy bidStrategy;
		// The second gap belongs to the next seat, (id+1)%4, so seat 3 reads seat 0's gap.
		if(gameSet!=null) bidStrategy = new BidStrategy(announces, gameSet.getGap(g.currentPlayerId), gameSet.getGap((g.currentPlayerId+1)%4));
		else bidStrategy = new BidStrategy(announces);
		return bidStrategy.chooseBid(g);
	}

	public final Card play(Game g) {
		int legalMoves = legalCards(g);
		return choose(g, legalMoves, null);
	}

	protected abstract Card choose(Game g, int legalMoves, Choice c);

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

}
