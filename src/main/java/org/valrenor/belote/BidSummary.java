/*
 * Collects the bids of one deal and, once summarize() has run, the trump and the figures derived
 * from the best bid. bestBid must be set before summarize(), bidderTeam() or isCapot() are called,
 * because each reads it directly. firstBidder(), firstDelta() and secondDelta() stay 0 until
 * summarize() fills them.
 */
package org.valrenor.belote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BidSummary implements Serializable, Cloneable {
	static final long serialVersionUID = 986400008761235678L;
	public final int initialFirstPlayer;
	public Bid						bestBid;
	public transient LegalCardFilter regle							= new LegalCardFilter();
	public char						trump								= ' ';
	public List<Bid>				bids								= new ArrayList<>();
	private int						firstBidder;
	private int						firstDelta;
	private int						secondDelta;

    public BidSummary(int initialFirstPlayer) {
        this.initialFirstPlayer = initialFirstPlayer;
    }

    public int bidderTeam() {
        // Player ids 0 and 2 give team 0, and ids 1 and 3 give team 1.
        return bestBid.getBidderId() % 2;
    }

	@Override
	public BidSummary clone() {
		try {
			BidSummary summary = (BidSummary) super.clone();
			// The bid list gets its own ArrayList, so adding to the clone's list leaves this one
			// unchanged. The Bid objects and the other fields are shared.
			summary.bids = new ArrayList<> (bids);
			return summary;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException (e);
		}
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || BidSummary.class != obj.getClass()) {
			return false;
		}
		BidSummary other = (BidSummary) obj;
		return initialFirstPlayer == other.initialFirstPlayer && trump == other.trump
				&& Objects.equals (bestBid, other.bestBid) && Objects.equals (bids, other.bids);
	}

	public int firstBidder() {
		return firstBidder;
	}

	public int firstDelta() {
		return firstDelta;
	}

	@Override
	public int hashCode() {
		// bestBid is left out of the hash, which still agrees with equals because equal summaries
		// have equal fields here.
		return Objects.hash (initialFirstPlayer, trump, bids);
	}

	public boolean isCapot() {
		return bestBid.isCapot();
	}

	public int secondDelta() {
		return secondDelta;
	}

	public void summarize() {
		trump = bestBid.getTrump();
		// trump must be set first, because the team-bid lookup and both raise figures take it as
		// an argument.
		firstBidder = BidStrategy.findTeamBid (bids, bestBid.getRealBid().playerId, trump).playerId;
		firstDelta = BidStrategy.getPlayerSuitRaise (bids, firstBidder, trump);
		// The same figure for the partner of firstBidder, so firstBidder must be set on the line
		// above.
		secondDelta = BidStrategy.getPlayerSuitRaise (bids, Game.partner (firstBidder), trump);
	}

}
