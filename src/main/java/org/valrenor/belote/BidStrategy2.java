package org.valrenor.belote;

/**
 * Base class for bidding strategies.
 */
public abstract class BidStrategy2 {

	public abstract Integer chooseBid(char color, int playerId, Game game, boolean canCoinche, boolean withOpponent, int minScore);

	/**
	 * The Boolean return type allows null as a third result besides TRUE and FALSE.
	 */
	abstract Boolean evaluateBid(Game game, BidStrategy.HandProfile playerHand, BidStrategy.SuitContext sctx, float friendAmount);

}
