package org.valrenor.belote;

import java.util.Iterator;

/**
 * Converts a {@link Game} state into float feature vectors.
 *
 * <h3>Observation vector (193 floats)</h3>
 * <pre>
 *   [  0 –  26]  Bids of the three other players, 9 floats each
 *   [ 27 –  61]  Trick history, 5 floats per trick: leader relative seat, then card index + 1 per relative seat
 *   [ 62 – 189]  One block of 32 per player, starting with the perspective player:
 *                1 = possible, 0 = excluded, 9 = known
 *   [190]        Raw score of the perspective player's team
 *   [191]        Raw score of the other team
 *   [192]        Card being considered (card index + 1, 0 = none)
 * </pre>
 *
 * <h3>Knowledge vector (190 floats)</h3>
 * <p>Same layout up to offset 189, starting with the current player, where the
 * player blocks may also hold the value 2.</p>
 */
public class FeatureEncoder extends CardTables {

	/**
	 * Fills the observation vector for {@code perspectivePlayer}. When {@code biddingOnly}
	 * is set, only the bids, the relative seat of the initial first player (offset 27)
	 * and the player's own hand (offsets 28–59) are written.
	 */
	private void encodeHandState(Game game, char trump, int perspectivePlayer, float[] out, boolean biddingOnly, int[] cardSlot, int[] cardQual) {
		encodeBids(game, trump, perspectivePlayer, out);
		if(biddingOnly) {
			// relativeSeat returns 1 for the perspective player itself, so offset 27 is in 1–4 and
			// never 0.
			out[27] = relativeSeat(perspectivePlayer, game.initialFirstPlayer());
			markHand(game, perspectivePlayer, trump, out, 28);
		}
		else {
			// The trick history and the player blocks are laid out from game.currentPlayerId, so
			// any other perspective would mix two points of view.
			if(perspectivePlayer!=game.currentPlayerId) {
				throw new IllegalStateException();
			}
			encodeRounds(game, out);
			int pos = 62;
			int cur = perspectivePlayer;
			// Four blocks of 32 fill offsets 62–189, starting at the perspective seat. Writes go
			// 1, then 0, then 9, so a card in both masks ends as 9.
			for(int i = 0; i < 4; i++) {
				for(int j = 0; j < 32; j++) out[j + pos] = 1f;
				Iterator<Card> slotIt = Card.iterator(cardSlot[cur]);
				while(slotIt.hasNext()) {
					out[cardIndex(slotIt.next(), game.trump()) + pos] = 0f;
				}
				Iterator<Card> qualIt = Card.iterator(cardQual[cur]);
				while(qualIt.hasNext()) {
					out[cardIndex(qualIt.next(), game.trump()) + pos] = 9f;
				}
				pos += 32;
				cur = (cur + 1) % 4;
			}
			// Teams are seat % 2, so seats 0 and 2 share offset 190 when either is the
			// perspective.
			out[190] = game.scoreRaw(perspectivePlayer % 2);
			out[191] = game.scoreRaw((perspectivePlayer + 1) % 2);
		}
	}

	/** Sets 1.0 for every card in the given player's hand. */
	private void markHand(Game game, int player, char trump, float[] out, int start) {
		Iterator<Card> it = Card.iterator(game.hand(player));
		while(it.hasNext()) {
			out[cardIndex(it.next(), trump) + start] = 1f;
		}
	}

	/**
	 * Fills the 190-float knowledge vector.
	 *
	 * <p>Player blocks: 1 by default, 0 for cards in {@code cardSlot},
	 * 2 for cards in {@code cardSlotEnd}, 9 for cards in {@code cardQual}.</p>
	 */
	private void encodeAllHands(Game game, float[] out, int[] cardSlot, int[] cardQual, int[] cardSlotEnd) {
		char trump = game.trump();
		int pos;
		int cur;

		// Bids + trick so far (offsets 0–61)
		encodeBids(game, trump, game.currentPlayerId, out);
		encodeRounds(game, out);

		// Own hand (offsets 62–93)
		markHand(game, game.currentPlayerId, trump, out, 62);

		cur = game.currentPlayerId;
		pos = 62;
		for(int i = 0; i < 4; i++) {
			// Each block is rebuilt as 1, 0, 2, 9 in that order, so a later mask wins over an
			// earlier one for the same card.
			for(int j = 0; j < 32; j++) out[pos + j] = 1f;
			Iterator<Card> slotIt = Card.iterator(cardSlot[cur]);
			while(slotIt.hasNext()) {
				out[cardIndex(slotIt.next(), trump) + pos] = 0f;
			}
			Iterator<Card> slotEndIt = Card.iterator(cardSlotEnd[cur]);
			while(slotEndIt.hasNext()) {
				out[cardIndex(slotEndIt.next(), trump) + pos] = 2f;
			}
			Iterator<Card> qualIt = Card.iterator(cardQual[cur]);
			while(qualIt.hasNext()) {
				out[cardIndex(qualIt.next(), trump) + pos] = 9f;
			}
			pos += 32;
			cur = (cur + 1) % 4;
		}
	}

	/**
	 * Encodes the trick history into {@code out}.
	 * Each trick starts with the leader's relative seat, then 4 card slots.
	 */
	private void encodeRounds(Game game, float[] out) {
		char trump = game.trump();
		int perspectivePlayer = game.currentPlayerId;
		// Each round takes 5 floats from offset 27, so rounds 0–6 end at 61. Round 7 would start
		// at 62 and overwrite the first player block.
		if(game.currentRound>6) {
			throw new IllegalStateException("bad round "+game.currentHand());
		}
		int cur = game.initialFirstPlayer();
		for(int i = 0; i <= game.currentRound; i++) {
			int pos = i * 5 + 27;
			out[pos] = relativeSeat(perspectivePlayer, cur);
			for(int j = 0; j < 4; j++) {
				Card c = game.rounds[i][j];
				// In the current round, seats that have not played keep 0, which is why cards are
				// stored as index + 1.
				if(i!=game.currentRound || game.hasPlayed(j)) {
					int cx = cardIndex(c, trump);
					// j is an absolute seat. Its relative seat 1–4 puts the card at pos+1..pos+4,
					// leaving pos for the leader.
					out[relativeSeat(perspectivePlayer, j) + pos] = cx + 1;  // per-player card index + 1
				}
			}
			// The winner of trick i leads trick i+1, so winners must be filled for every completed
			// round.
			cur = game.winners[i];
		}
	}

	/**
	 * Encodes the bids of the three players following {@code perspectivePlayer}. Offset: 0–26.
	 *
	 * <p>Layout per player {@code i} in 0..2 (9 floats):
	 * <pre>
	 *   [i*9 + 2k]      1 if the player bid in the k-th suit (trump order), else 0
	 *   [i*9 + 2k + 1]  2 = strong first bid, 1 = first bid or support, 0 = none
	 *   [i*9 + 8]       highest bid level over all suits
	 * </pre>
	 */
	void encodeBids(Game game, char trump, int perspectivePlayer, float[] out) {
		// Only the three seats after the perspective player are encoded. The player's own bids
		// never appear.
		int cur = (perspectivePlayer + 1) % 4;
		for(int i = 0; i < 3; i++) {
			int bestBidLevel = 0;
			for(char suit : Card.suits) {
				int bidLevel = BidStrategy.getPlayerSuitRaise(game.bids(), cur, suit);
				int partnerLevel = BidStrategy.getPlayerSuitRaise(game.bids(), (cur + 2) % 4, suit);
				boolean firstBid = bidLevel > 0 && BidStrategy.isOwnerFirstInSuit(game.bids(), cur, suit);
				boolean hasBid = bidLevel > 0;
				// Strong needs a first bid in the suit and a level of at least 20. A first bid
				// below 20 counts as medium.
				boolean strongBid = firstBid && bidLevel >= 20;
				boolean mediumBid = !strongBid && (firstBid || (partnerLevel == 10 && bidLevel > 0));

				// level: 1 for a first bid, otherwise the raise in tens
				int level = firstBid ? 1 : (hasBid ? (partnerLevel > 10 ? bidLevel/10 : (bidLevel-10)/10) : 0);
				if(level > bestBidLevel) bestBidLevel = level;

				// suitOrder 1–4 maps the suits to offsets 0, 2, 4 and 6 in the 9-float block.
				// Offset 8 holds the best level.
				int fpos = i * 9 + (suitOrder(trump, suit) - 1) * 2;
				out[fpos] = hasBid ? 1f : 0f;
				out[fpos + 1] = strongBid ? 2f : (mediumBid ? 1f : 0f);
			}
			out[i * 9 + 8] = bestBidLevel;
			cur++;
			cur = cur % 4;
		}

	}

	/**
	 * Returns the 190-float knowledge vector for the current game state.
	 */
	public float[] encodeKnowledge(Game game, int[] cardSlot, int[] cardQual, int[] cardSlotEnd) {
		float[] vec = new float[190];
		encodeAllHands(game, vec, cardSlot, cardQual, cardSlotEnd);
		return vec;
	}

	/**
	 * Builds the 193-float observation vector for {@code perspectivePlayer},
	 * who must be the current player.
	 */
	public float[] encodeObservation(Game game, int perspectivePlayer, int[] cardSlot, int[] cardQual) {
		float[] out = new float[193];
		encodeHandState(game, game.trump(), perspectivePlayer, out, false, cardSlot, cardQual);
		return out;
	}

	/**
	 * Sets offset 192 to the index of {@code card} + 1 (range 1–32).
	 */
	public void setPlayedCard(Game game, float[] out, Card card) {
		// The range starts at 1 so that 0 at offset 192 can mean no card.
		out[192] = cardIndex(card, game.trump()) + 1;
	}

	public void resetPlayedCard(Game game, float[] out, Card card) {
		// 0 is the no-card value, matching the +1 shift in setPlayedCard.
		out[192] = 0f;
	}

	/**
	 * For the three players after the current one (offsets 94–189): resets every 2
	 * back to 1, then sets 2 for each card of {@code cardSlot} whose value is 1.
	 */
	public void markOpponentCards(Game game, float[] out, int[] cardSlot) {
		char trump = game.trump();
		// 94 = 62 + 32, which skips the current player's block, since the blocks start with the
		// current player.
		int pos = 94;
		int cur = (game.currentPlayerId + 1) % 4;
		for(int i = 0; i < 3; i++) {
			// Reset previous marks
			for(int j = 0; j < 32; j++) {
				// Clearing old 2s first stops marks from an earlier mask piling up across calls.
				if(out[j + pos] == 2f) out[j + pos] = 1f;
			}
			// Mark the cards of this player's slot mask
			Iterator<Card> it = Card.iterator(cardSlot[cur]);
			while(it.hasNext()) {
				int idx = cardIndex(it.next(), trump) + pos;
				// Only possible cards (1) are marked. Excluded (0) and known (9) cards keep their
				// values.
				if(out[idx] == 1f) {
					out[idx] = 2f;
				}
			}
			cur++;
			cur = cur % 4;
			pos += 32;
		}
	}

}
