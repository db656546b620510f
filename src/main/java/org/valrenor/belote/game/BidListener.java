/*
 * Receives notice from a GameLoop when a bid is requested and when one is made.
 */
package org.valrenor.belote.game;

import org.valrenor.belote.Bid;

public interface BidListener {
	void bidRequested(GameLoop game, int currentBidder, long sequence);
	void bidMade(GameLoop game, Bid bid, boolean inOrder, long sequence);
}
