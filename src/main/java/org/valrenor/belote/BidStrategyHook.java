package org.valrenor.belote;

/**
 * Hook a Game may hold to override the bidding strategy's hand estimate and capot decision.
 */
public abstract class BidStrategyHook {

	public abstract Integer chooseBid(char trump, int estimate, Game game, boolean sameTeam, boolean sameSuit, int amount);

	/**
	 * The Boolean return type allows null as a third result besides TRUE and FALSE.
	 */
	abstract Boolean evaluateBid(Game game, BidStrategy.HandProfile playerHand, BidStrategy.SuitContext sctx, float capotProbability);

}
