/*
 * Chooses one bid for the current player in a coinche auction from the int hand mask and the bid
 * history held by Game. chooseBid tries its options in a fixed order. It first answers an
 * opponent's coinche, then may coinche at once, then looks for a raise or new contract built by
 * buildExtraBids and picked by pickBestBid, then a raise over a partner's contract above 160, and
 * last coinches or passes. Each suit gets a HandProfile of held cards and a SuitContext of earlier
 * bids, and one of three evaluators turns them into an Estimate. Amounts come from ModelRegistry
 * score models and ContractScore points, and a Game's bidStrategyHook, when set, can override two
 * decisions.
 */
package org.valrenor.belote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.valrenor.belote.Bid.SpecialBid;
import org.valrenor.belote.evaluation.ModelRegistry;

public class BidStrategy {
	
	/**
	 * When false, chooseBid ignores the hand's annonces and treats their sum as zero.
	 */
	private final boolean announces;
	/**
	 * Offensive points compared with this less ten stop a raise of a contract the team already
	 * holds, and doubled offensive points are compared with it before a sur-coinche.
	 */
	private final int threshold;
	/**
	 * Compared with ContractScore points when deciding coinche and sur-coinche; the one-argument
	 * constructor sets both this and threshold to Integer.MAX_VALUE.
	 */
	private final int limit;

	/**
	 * Summary of the current hand with one suit taken as trump; buildExtraBids builds one per suit
	 * it scans.
	 */
	static class HandProfile {
		final char trumpSuit;
		final boolean hasTrump8, hasTrump7, hasTrump6;
		final boolean hasBelote;
		final int trumpCount;
		final int[] otherSuitCounts;
		final int[] otherSuitMasters;
		final int sideMasters;
		final int sideSequence;

		HandProfile(Game g, char suit) {
			// Indexed by Card.suitId; the trump suit's slot stays zero.
			otherSuitCounts = new int[4];
			otherSuitMasters = new int[4];
			
			trumpSuit = suit;
			final int hand = g.currentHand();
			hasTrump8 = Card.getByTrumpRank(suit, 8).in(hand);
			hasTrump7 = Card.getByTrumpRank(suit, 7).in(hand);
			hasTrump6 = Card.getByTrumpRank(suit, 6).in(hand);
			hasBelote = Card.getByTrumpRank(suit, 3).in(hand) && Card.getByTrumpRank(suit, 4).in(hand);
			trumpCount = Integer.bitCount(Card.all(suit) & hand);
			int sm = 0, ss = 0;
			for (char s : Card.suits) {
				if (s == suit) continue;
				otherSuitCounts[Card.suitId(s)] = Integer.bitCount(Card.all(s) & hand);
				// Holding the main-rank 8 card of a side suit counts one master. Each further held
				// card reached by repeated before steps adds to that suit's count and to
				// sideSequence, stopping at the first card not held. For example, that card plus
				// the next two before returns, all held, give 3 for the suit, one side master and
				// a sequence of 2.
				Card ace = Card.getByMainRank(s, 8);
				if (ace.in(hand)) {
					otherSuitMasters[Card.suitId(s)] = 1;
					++sm;
					for (;;) {
						ace = ace.before(suit);
						if (ace != null && ace.in(hand)) {
							++otherSuitMasters[Card.suitId(s)];
							++ss;
						} else {
							break;
						}
					}
				}
			}
			sideMasters = sm;
			sideSequence = ss;
		}

		/**
		 * Ready only when the partner does not lead in this suit, at least three trumps are held
		 * including rank 7 or 8, and either ranks 7 and 8 together or rank 6 are held. Exactly
		 * three trumps pass only with all of ranks 6, 7 and 8. For example, three trumps with
		 * ranks 8 and 7 but not 6 give false, while four trumps with ranks 8 and 6 give true.
		 */
		boolean isBidReady(SuitContext ctx) {
			if (ctx.partnerLeads) {
				return false;
			}
			if (trumpCount < 3) {
				return false;
			}
			if (!hasTrump7 && !hasTrump8 ) {					
				return false;
			}
			if (hasTrump7 && hasTrump8 || hasTrump6) {
				if (trumpCount != 3 || hasTrump6 && hasTrump7 && hasTrump8) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Bidding history of one suit, seen from the current player's side.
	 */
	static class SuitContext {
		final boolean isOpponentTrump;
		final boolean partnerLeads;
		final int partnerDelta;
		final int ownDelta;
		final boolean isSafe;

		SuitContext(Game g, char suit) {
			// True only when the best bid is in this suit and belongs to the other team;
			// buildExtraBids then skips the suit.
			isOpponentTrump = g.bestBid() != null && g.bestBid().getTrump() == suit && !g.bestBid().sameTeam(g.currentPlayerId);
			Bid partnerBid = findLastPlayerBid(g, g.partner(), suit);
			Bid ownBid = findLastPlayerBid(g, g.currentPlayerId, suit);
			// True when the player has never bid this suit, or when the partner's last bid in it
			// is lower than the player's own last bid in it.
			partnerLeads = ownBid == null || partnerBid != null && partnerBid.amount < ownBid.amount;
			partnerDelta = partnerBid != null ? partnerBid.delta(g) : 0;
			ownDelta = ownBid != null ? ownBid.delta(g) : 0;
			// Safe by default when neither partner nor player has a delta. With a partner delta
			// and none of the player's own, once four or more bids exist the suit stays safe only
			// if the second-to-last bid is a standard bid in this suit and is the partner's first
			// bid in it.
			boolean safe = ownDelta == 0 && partnerDelta == 0;
			if (partnerDelta > 0 && ownDelta == 0) {
				safe = true;
				if (g.bids().size() >= 4) {
					Bid bid = g.bids().get(g.bids().size() - 2);
					if (bid.isStandard() && bid.getTrump() == suit) {
						if (bid != findPlayerBid(g.bids(), g.partner(), suit)) {
							safe = false;
						}
					} else {
						safe = false;
					}
				}
			}
			isSafe = safe;
		}
	}

	/**
	 * Evaluator result: amount is added to the current bid level (or to 70 for an opening), and
	 * priority is passed into ExtraBid.
	 */
	static class Estimate {
		final int amount;
		final int priority;

		Estimate(int amount, int priority) {
			this.amount = amount;
			this.priority = priority;
		}
	}


	public BidStrategy(boolean announces) {
		this(announces, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public BidStrategy(boolean announces, int threshold, int limit) {
		this.announces = announces;
		this.threshold = threshold;
		this.limit = limit;
	}

	/**
	 * annonce holds the first annonce found and annonceSum the total of all of them; both feed
	 * ContractScore and the evaluators.
	 */
	public Bid chooseBid(Game g) {
		final Annonce annonce;
		final int annonceSum;
		if (announces) {
			List<Annonce> list = Annonce.findAnnonce(g.currentHand(), null);
			annonce = list.isEmpty() ? null : list.get(0);
			annonceSum = list.stream().mapToInt(a -> a.value).sum();
		} else {
			annonce = null;
			annonceSum = 0;
		}
		// With the opponents holding the best bid, their coinche is answered by sur-coinche or
		// pass. An annonce worth 200, or their capot met with a dominant trump holding, is
		// coinched at once.
		if (g.bestBid() != null && !g.isInMyTeam(g.bestBid().playerId)) {
			if (g.bestBid().isCoinche()) {
				return decideSurCoinche(g, annonce, annonceSum);
			}
			if (hasMaxAnnonce(g, annonce) || (g.bestBid().isCapot() && hasDominantTrump(g))) {
				return new Bid(g.currentPlayerId, g.bestBid(), SpecialBid.COINCHE);
			}
		}
		final List<ExtraBid> es = buildExtraBids(g, annonce, annonceSum);
		if (!es.isEmpty()) {
			return pickBestBid(g, es, annonce, annonceSum);
		}
		// Partner holds a standard contract above 160, and this player holds an annonce or the
		// belote in its trump.
		if (g.bestBid() != null && g.bestBid().playerId == g.partner() && (annonce != null || Card.hasBelote(g.bestBid().getTrump(), g.currentHand())) && g.bestBid().isStandard() && g.bestBid().getAmount() > 160) {
			Bid b = findStrongTeamBid(g.bids(), g.currentPlayerId, g.bestBid().getTrump());
			// No raise is made when this player made the team's first bid above 160 in that suit.
			// It is also skipped when the player bid the suit first and the latest own bid is
			// absent or above 160, and otherwise when currentFirstPlayerId has no bid after the
			// team's first bid in the suit.
			boolean cond = b.playerId == g.currentPlayerId;
			if (!cond) {
				if (isOwnerFirstInSuit(g.bids(), g.currentPlayerId, g.bestBid().getTrump())) {
					b = findLatestBid(g.bids(), g.currentPlayerId, g.bestBid().getTrump());
					cond = b == null || b.getAmount() > 160;
				} else {
					b = findTeamBid(g.bids(), g.currentPlayerId, g.bestBid().getTrump());
					cond = findBidAfter(g.bids(), b, g.currentFirstPlayerId) == null;
				}
			}
			if (!cond) {
				// The raise is the first annonce's value plus 20 for the belote. For example, a
				// partner bid of 170 with a 50 annonce and the belote yields 240 before
				// pickBestBid may lower it.
				int dvalue = (annonce != null ? annonce.value : 0) + (Card.hasBelote(g.bestBid().getTrump(), g.currentHand()) ? 20 : 0);
				return pickBestBid(g, Collections.singletonList(new ExtraBid(g.currentPlayerId, g.bestBid().amount + dvalue, g.bestBid().getTrump(), -1, -1)), annonce, annonceSum);
			} 
		}
		if (g.bestBid() != null && !g.isInMyTeam(g.bestBid().playerId)) {
			if (shouldCoinche(g, annonce, annonceSum)) {
				return new Bid(g.currentPlayerId, g.bestBid(), SpecialBid.COINCHE);
			} else {
				return new Bid(g.currentPlayerId, null, SpecialBid.PASS);
			}
		}
		return new Bid(g.currentPlayerId, null, SpecialBid.PASS);
	}

	/**
	 * A capot is never coinched. When the contract's offensive points from an empty hand reach
	 * limit and the last two bids are passes, it always coinches; when this hand's defensive
	 * points reach limit, it never does.
	 */
	private boolean shouldCoinche(Game g, Annonce a, int na) {
		if (g.bestBid().isCapot()) {
			return false;
		}
		if (estimateOffensive(0, g.bestBid(), null, 0) >= limit && endsWithTwoPasses(g.bids())) {
			return true;
		}
		if (estimateDefensive(g.currentHand(), g.bestBid(), a, na) >= limit) {
			return false;
		}
		// Coinches when three quarters of the hand score leave the bidders too little: 162 minus
		// that estimate plus the local threshold is compared with the contract and with the
		// estimate plus bonus. For example, a hand score of 100 gives 75, and with no threshold
		// 162 - 75 = 87, so any contract from 90 up is coinched.
		final int estimate = (int)(estimateHandScore(g.bestBid().getTrump(), 0, g) * 0.75);
		int bonus = Card.hasBelote(g.bestBid().getTrump(), g.currentHand()) ? 20 : 0;
		// Adds 20 when trump rank 3 is held without rank 4.
		final int twoHonors = Card.getByTrumpRank(g.bestBid().getTrump(), 3).in(g.currentHand()) && !Card.getByTrumpRank(g.bestBid().getTrump(), 4).in(g.currentHand()) ? 20 : 0;
		int threshold = twoHonors;
		// After a long raise the local threshold becomes the contract amount capped at 200, which
		// makes a coinche much harder. A carre above rank 6 is the exception, and its value goes
		// into the bonus instead.
		if (hasLongSuitRaise(g)) {
			if (a == null || !a.isCarre || a.major.trumpRank <= 6) { 
				threshold = Math.min(200, g.bestBid().getAmount());
			} else {
				bonus += na;
			}
		} else {
			if (a != null && a.value > 50) {
				bonus += na;
			}
		}
		return 162 - estimate + threshold < g.bestBid().getAmount() || 162 - estimate + threshold <= estimate + bonus;
	}

	/**
	 * A null list or fewer than two bids give false.
	 */
	private static boolean endsWithTwoPasses(List<Bid> bids) {
		return bids != null && bids.size() >= 2 && bids.get(bids.size() - 1).isPass() && bids.get(bids.size() - 2).isPass();
	}

	/**
	 * At or below 110 it is never a long raise and from 150 it always is. In between it needs at
	 * least seven bids and a raise of 30 or more. For example, team bids of 80, 100 and 130 in the
	 * trump suit give a third-step raise of 30 and return true.
	 */
	private boolean hasLongSuitRaise(Game g) {
		if (g.bestBid() == null || g.bestBid().getAmount() <= 110) {
			return false;
		}
		if (g.bestBid().getAmount() >= 150) {
			return true;
		}
		if (g.bids().size() < 7) {
			return false;
		}
		Bid last = null;
		int max = 0;
		int n = 0;
		for (Bid b : g.bids()) {
			if (b.getTrump() == g.trump() && b.sameTeam(g.bestBid().playerId)) {
				// largest raise between the team's bids in the trump suit, from the third one on
				if (++n > 2) {
					max = Math.max(max, b.getAmount() - last.getAmount());
				}
				last = b;
			}
		}
		return max >= 30;
	}

	/**
	 * Starts from this hand's doubled offensive points being below threshold, then requires the
	 * doubled defensive points of an empty hand to stay below limit. Within that, a doubled
	 * contract-plus-160 reaching limit, or a carre of rank 7 or more, decides it. Failing both,
	 * only holding trump rank 8 can still sur-coinche, when the contract is no capot and stays
	 * below 70 percent of the hand score plus the annonce allowance.
	 */
	private Bid decideSurCoinche(Game g, Annonce a, int na) {
		boolean surCoinche  = estimateOffensive(g.currentHand(), g.bestBid(), a, na) * 2 < threshold;
		if (surCoinche) {
			if (estimateDefensive(0, g.bestBid(), a, na) * 2 < limit) {
				surCoinche = (g.bestBid().getAmount() + 160) * 2 >= limit;
				surCoinche |= a != null && a.isCarre && a.major.trumpRank >= 7;
				if (!surCoinche) {
					if (Card.getByTrumpRank(g.bestBid().getTrump(), 8).in(g.currentHand())) {
						final int estimate = (int)(estimateHandScore(g.bestBid().getTrump(), 0, g) * 0.7);
						int max = a != null && a.value >= 100 ? estimate + na : estimate;
						max = a != null && a.value == 50 && a.major.mainRank == 8 ? max + na : max;
						surCoinche = !(g.bestBid().getRealBid().isCapot() || g.bestBid().getAmount() >= max);
					}
				}
			}
		}
		if (surCoinche) {
			return new Bid(g.currentPlayerId, g.bestBid(), SpecialBid.SURCOINCHE);
		} else {
			return new Bid(g.currentPlayerId, null, SpecialBid.PASS);
		}
	}

	/**
	 * Walks down from trump rank 8 with before until it reaches the highest trump held; null when
	 * no trump is held.
	 */
	private boolean hasDominantTrump(Game g) {
		Card card = Card.getByTrumpRank(g.bestBid().getTrump(), 8); 
		while (card != null && !card.in(g.currentHand())) {
			card = card.before(card.suit);
		}
		// Dominant when that card is rank 8, or its rank is above 9 minus the trumps held, or
		// equal to it while the deal's first player is not the bidder's partner. For example, four
		// trumps headed by rank 6 give 6 > 5, so true.
		return card != null && (
				card.trumpRank == 8 | 
				card.trumpRank > 9 - Card.countCardOfSuit(card.suit, g.currentHand()) |  
				(card.trumpRank == 9 - Card.countCardOfSuit(card.suit, g.currentHand()) && g.initialFirstPlayer() != Game.partner(g.bestBid().playerId)) 
				);
	}

	private boolean hasMaxAnnonce(Game g, Annonce a) {
		return a != null && a.value == 200;
	}

	/**
	 * Handles each standard bid by another player that is its team's first bid in the suit and
	 * raises at least 20 over the previous standard bid (or over 70 when none). For such a bid,
	 * trump ranks 8 and 7 of that suit are set in the masks of the three other players. For
	 * example, an opening bid of 90 raises 20 and marks both cards. masks needs at least four
	 * entries.
	 */
	public static void markUnavailableCards(List<Bid> bids, int[] masks, int playerId) {
		Bid last = null;
		for (Bid bid : bids) {
			if (bid.getBidderId() != playerId && bid.isStandard()) {
				Bid b = findTeamBid(bids, bid.getBidderId(), bid.getTrump());
				// last follows every standard bid, this player's own included, because the update
				// below runs for all bidders.
				int value = bid.getAmount() - (last == null ? 70 : last.getAmount());
				if (b == bid && value >= 20) {
					markCardForOthers(bid.getBidderId(), Card.getByTrumpRank(bid.getTrump(), 8), masks);
					markCardForOthers(bid.getBidderId(), Card.getByTrumpRank(bid.getTrump(), 7), masks);
				}
			}
			if (bid.isStandard()) {
				last = bid;
			}
		}
	}

	private static void markCardForOthers(int b, Card c, int[] masks) {
		for (int i = 0; i < 4; ++i) {
			if (i != b) {
				masks[i] |= c.mask;
			}
		}
	}

	/**
	 * Requires a best bid, and the model is picked by whether the best bidder is on the current
	 * player's team and bids this suit. When the hook answers chooseBid with non-null, the raw
	 * model amount is returned unclamped; otherwise it is clamped to 0 through 162. estimate is
	 * only passed to the hook.
	 */
	public static int estimateHandScore(char trump, int estimate, Game g) {
		boolean sameTeam = g.bestBid().getBidderId() % 2 == g.currentPlayerId % 2;
		boolean sameSuit = g.bestBid().getTrump() == trump;
		int amount = (int)ModelRegistry.scoresModel(sameTeam, sameSuit).score(trump, g);
		BidStrategyHook l = g.bidStrategyHook;
		if (l != null && !(l.chooseBid(trump, estimate, g, sameTeam, sameSuit, amount) == null)) {
			return amount;
		}
		return Math.max(0, Math.min( amount, 162));
	}

	private static int estimateDefensive(int hand, Bid bid, Annonce a, int na) {
		return ContractScore.computeBidPoints(hand, bid.getAmount(), bid.getTrump(), bid.isCapot(), a, na, true);
	}

	private static int estimateOffensive(int hand, Bid bid, Annonce a, int na) {
		return ContractScore.computeBidPoints(hand, bid.getAmount(), bid.getTrump(), bid.isCapot(), a, na, false);
	}

	/**
	 * Returns at most one candidate per suit, or a single capot bid that ends the scan. Nothing is
	 * built over a capot, coinche or sur-coinche, or when this team already holds a contract whose
	 * offensive points reach threshold less ten.
	 */
	private List<ExtraBid> buildExtraBids(final Game g, Annonce a, int na) {
		if (g.bestBid() != null) {
			if (g.bestBid().isCapot() || g.bestBid().isCoinche() || g.bestBid().isSurCoinche()) {
				return Collections.emptyList();
			}
			if (g.isInMyTeam(g.bestBid().getBidderId()) && estimateOffensive(g.currentHand(), g.bestBid(), a, na) >= threshold - 10) {
				return Collections.emptyList();
			}
		}
		final List<ExtraBid> candidates = new ArrayList<>(4);
		for (char suit : Card.suits) {
			SuitContext ctx = new SuitContext(g, suit);
			if (ctx.isOpponentTrump) {
				continue;
			}
			HandProfile hp = new HandProfile(g, suit);
			// The capot shortcut is tried only while fewer than four bids exist.
			if (g.bids().size() < 4 && canBidCapot(g, hp)) {
				return Collections.singletonList(new ExtraBid(Bid.createCapot(g.currentPlayerId, suit, -1)));
			}
			Estimate estimate;
			// The partner evaluator is used when the partner bid this suit with a delta, the
			// player did not, and the suit is safe. The standard evaluator is used when neither
			// bid it, and the advanced evaluator in every other case.
			if (ctx.partnerDelta > 0 && ctx.ownDelta == 0 && ctx.isSafe) {
				estimate = evaluatePartnerBid(g, hp, ctx);
			} else if (ctx.partnerDelta == 0 && ctx.ownDelta == 0) {
				estimate = evaluateStandardBid(g, hp, a);
			} else {
				estimate = evaluateAdvancedBid(g, hp, ctx, a);
			}
			if (estimate == null || estimate.amount == 0) {
				continue;
			}
			if (g.bestBid() == null) {
				// An opening starts from 70, or from the annonce value when an annonce of 150 or
				// more is held.
				final int value = a != null && a.value >= 150 ? a.value + estimate.amount : 70 + estimate.amount;
				candidates.add(new ExtraBid(g.currentPlayerId, value, suit, estimate.priority, -1));
			} else {
				int offensive = g.bestBid().getRealBid().getAmount(); 
				final int value = offensive + estimate.amount;
				// Below 100 no model score is asked for and score stays -1.
				int score = 
						value < 100 ? -1 
								: estimateHandScore(suit, ctx.isSafe ? value : offensive + 10, g);
				// A model score above 140 becomes a capot bid when isWorthBidding agrees.
				if (score > 140 && isWorthBidding(g, hp, ctx, score)) {
					return Collections.singletonList(new ExtraBid(Bid.createCapot(g.currentPlayerId, suit, 0)));
				}
				int bid;
				if (value < 100) {
					bid = value;
				} else if (ctx.isSafe) {
					// In the safe case the bid is score plus 20 for the belote plus half the
					// annonce sum. It grows by 5 percent of score when the target exceeds it and
					// the best bid is the opponents', then is capped at the target. For example,
					// offensive 100 and amount 20 give a target of 120; a score of 110 with the
					// belote gives 130, which the cap lowers to 120.
					bid = score + (hp.hasBelote ? 20 : 0) + (a != null ? na / 2 : 0);
					bid = value <= bid || g.bestBid().sameTeam(g.currentPlayerId) ? bid : (int)(bid + 0.05 * score);
					bid = Math.min(value, bid);
				} else {
					bid = adjustEstimate(g, score, offensive, a, na, hp, ctx);
				}
				// Rounded down to tens and capped at 390; only amounts above the current contract
				// survive.
				bid = bid / 10 * 10;
				if (bid >= 400) {
					bid = 390;
				}
				if (bid > offensive) {
					candidates.add(new ExtraBid(g.currentPlayerId, bid, suit, estimate.priority, score));
				}
			}
		}
		return candidates;
	}

	/**
	 * Returns 92 percent of the estimate plus dvalue unless that total beats offensive by at least
	 * ten on an unsafe suit. In that case, when it beats it by more than ten or the partner holds
	 * the contract, the total is discounted but kept at least at offensive plus the margin. When
	 * it beats an opponent's contract by exactly ten, 92 percent of the estimate alone is
	 * returned.
	 */
	private int adjustEstimate(Game g, int estimate, int offensive, Annonce a, int na, HandProfile hp, SuitContext ctx) {
		int bid;
		bid = (int)(0.92F * estimate);
		final int dvalue = a != null && a.value >= 50 
				? na + (hp.hasBelote ? 20 : 0) 
						: hp.hasBelote ? 20 : 0;
		final int total = bid + dvalue;
		if (total > offensive + 9 && !ctx.isSafe) {
			if (offensive < total - 10 || g.bestBid().getBidderId() == g.partner()) {
				final int margin = g.bestBid().getBidderId() != g.partner() ? 10 : 0;
				int discount = (int)(0.05F * estimate);
				// Against the partner's contract in another suit the discount grows by 8, and it
				// doubles when this player already bid the partner's suit.
				if (g.bestBid().getBidderId() == g.partner() && g.bestBid().getTrump() != hp.trumpSuit) {
					discount += 8;
					if (findPlayerBid(g.bids(), g.currentPlayerId, g.bestBid().getTrump()) != null) {
						discount += discount;
					}
				}
				// For example, estimate 130 with the belote gives bid 119 and total 139. Against
				// an opponent's 110 the margin is 10 and the discount 6, so max(120, 133) = 133,
				// later rounded to 130.
				bid = Math.max(offensive + margin, total - discount);
				bid = dvalue >= 100 && bid > offensive + margin + 20 ? bid - 20 : bid;
				if (bid + dvalue > offensive + 9 && g.bestBid().getBidderId() == g.partner() && g.bestBid().getTrump() != hp.trumpSuit) {
					// gives up when the partner's contract looks at least as good
					final int partnerEstimate = estimateHandScore(g.bestBid().getTrump(), 0, g);
					// The bid drops to 0 when the partner's amount, plus this hand's score in the
					// partner's suit, plus an annonce and belote allowance, reaches 95 percent (90
					// from a bid of 140) of estimate plus bid, plus dvalue.
					final int limitBid = (int)((estimate + bid) * (bid < 140 ? 0.95F : 0.9F)) + dvalue;
					int dvalue2 = a != null && a.value >= 50 
							? na - 25
									: 0;
					dvalue2 += Card.hasBelote(g.bestBid().getTrump(), g.currentHand()) ? 10 : 0;
					if (g.bestBid().getAmount() + partnerEstimate + dvalue2 >= limitBid) {
						bid = 0;
					}
				}
			}
			return bid;
		} else {
			return total;
		}
	}

	/**
	 * Picks the maximum ExtraBid by its own ordering and steps a non-capot bid down while it keeps
	 * reaching threshold less ten, never going to or below the current contract (70 with none).
	 */
	private Bid pickBestBid(Game g, List<ExtraBid> bids, Annonce a, int na) {
		ExtraBid best = Collections.max(bids);
		if (!best.isCapot() && estimateOffensive(g.currentHand(), best, a, na) >= threshold - 10) {
			final int minimum = g.bestBid() == null ? 70 : g.bestBid().getAmount();
			// lowers the amount as long as the lower bid still reaches the threshold
			int amount = best.getAmount() - 10;
			while (amount > minimum && ContractScore.computeBidPoints(g.currentHand(), amount, best.getTrump(), false, a, na, false) >= threshold - 10) {
				amount -= 10;
			}
			// For example, with best 130 over 100, if 120 and 110 still reach the threshold the
			// loop stops at 100 and 110 is bid; if 120 fails, 130 is kept.
			amount += 10;
			return new Bid(best.playerId, amount, best.getTrump(), best.rawEstimate);
		}
		return best.toBid();
	}

	public static boolean hasPlayerBid(List<Bid> bids, int currentPlayerId) {
		return bids.stream().anyMatch(b -> !b.isPass() && b.playerId == currentPlayerId);
	}

	/**
	 * Only for a player who has not passed, while fewer than eight bids exist, and a repeat bid in
	 * the team's own best suit yields 0. When there is no contract or the opponents hold it, the
	 * belote and annonces lower the reference bid, which unlocks the looser rules kept for a
	 * reference below 80.
	 */
	private static Estimate evaluateStandardBid(Game g, HandProfile hp, Annonce a) {
		if (g.bids().size() < 8 && !hasPlayerPassed(g.bids(), g.currentPlayerId)) {
			if (g.bestBid() != null && g.bestBid().sameTeam(g.currentPlayerId) && findPlayerBid(g.bids(), g.currentPlayerId, g.bestBid().getTrump()) != null) {
				return new Estimate(0, -1);
			}
			int bestBid = g.bestBid() == null ? 70 : g.bestBid().getAmount();
			int extra = hp.hasBelote ? 10 : 0;
			bestBid -= extra;
			if (a != null && (g.bestBid() == null || !g.bestBid().sameTeam(g.currentPlayerId))) {
				if (a.value >= 50) {
					bestBid -= 20;
				} else if (a.value == 20 && a.major.mainRank == 8) {
					bestBid -= 10;
				}
			}
			boolean bidding = 
					hp.hasTrump8 && hp.hasTrump7 && hp.sideMasters > 0 && hp.trumpCount > 2 ||
					hp.hasTrump8 && hp.trumpCount > 4 ||
					hp.hasTrump8 && hp.hasTrump7 && hp.trumpCount > 3 ||
					hp.hasTrump8 && hp.trumpCount > 3 && hp.sideMasters > 0 ||
					hp.hasTrump8 && hp.trumpCount > 2 && hp.sideMasters > 2 ||
					hp.hasTrump8 && hp.hasBelote && hp.sideMasters > 0 ||
					bestBid < 80 && hp.hasTrump8 && hp.hasTrump7 && (hp.sideMasters > 0 || hp.trumpCount > 3) ||
					bestBid < 80 && hp.hasTrump8 && hp.hasTrump7 && hp.hasTrump6 ||
					bestBid < 80 && hp.trumpCount > 4 && hp.sideMasters > 2 ||
					bestBid < 80 && hp.hasTrump8 && hp.sideMasters > 0 && hp.trumpCount > 2 ||
					bestBid < 80 && hp.hasTrump8 && hp.trumpCount > 3 ||
					bestBid < 80 && hp.hasTrump7 && hp.trumpCount > 4 ||
					bestBid < 80 && hp.hasTrump7 && hp.sideMasters > 0 && hp.trumpCount > 3;
			if (bidding) {
				int offensive = a != null ? a.value : 0;
				// With trump ranks 8 and 7 held, the step is 40, 30 or 20 by whether side masters,
				// sequence cards and trumps add up to seven; otherwise it is 10. Priority is 1000
				// plus twice the trumps, three times the side masters and the sequence count. For
				// example, five trumps with two side masters and no sequence sum to 7 and give 40.
				if (hp.hasTrump8 && hp.hasTrump7 && (hp.trumpCount > 2 || offensive >= 100)) {
					int amount = hp.sideMasters + hp.sideSequence + hp.trumpCount >= 7 && hp.trumpCount > 4 || offensive >= 150 
							? 40 
									: (hp.sideMasters + hp.sideSequence + hp.trumpCount >= 7 && hp.trumpCount > 3) 
									? 30 
											: 20;
					return new Estimate(amount, 1000 + hp.trumpCount * 2 + hp.sideMasters * 3 + hp.sideSequence);
				} else {
					return new Estimate(10, 1000 + hp.trumpCount * 2 + hp.sideMasters * 3 + hp.sideSequence);
				}
			} else {
				return new Estimate(0, 1000 + hp.trumpCount * 2 + hp.sideMasters * 3 + hp.sideSequence);
			}
		} else if (hp.hasBelote && hp.hasTrump8 && g.bestBid() != null && !g.bestBid().sameTeam(g.currentPlayerId)) {
			if (g.bestBid().getAmount() <= 90 && g.bestBid().getTrump() != hp.trumpSuit) {
				return new Estimate(10, -1);
			}
		}
		return new Estimate(0, -1);
	}

	/**
	 * With a partner delta of 10, the step is 10 plus 10 per side master, but only with trump rank
	 * 7 or 8. For other deltas it is 10 per side master. Priority gains 2 for holding rank 7 or 8.
	 */
	private static Estimate evaluatePartnerBid(Game g, HandProfile hp, SuitContext ctx) {
		if (!ctx.isSafe) {
			return new Estimate(300, 0);
		}
		int amount = 0;
		if (ctx.partnerDelta == 10) {
			if (hp.hasTrump7 || hp.hasTrump8) {
				amount = 10 + hp.sideMasters * 10;
			}
		} else {
			amount = hp.sideMasters * 10;
		}
		int extra = 1000 + hp.trumpCount * 2 + hp.sideMasters * 3 + hp.sideSequence;
		extra += hp.hasTrump7 || hp.hasTrump8 ? 2 : 0;
		return new Estimate(amount, extra);
	}

	/**
	 * When the partner holds the best bid, the suit is dropped after more than three team bids in
	 * it. It is also dropped after exactly three, unless the player holds an annonce of 50 or more
	 * and did not bid the suit first. Otherwise a step of 300 is returned, so buildExtraBids
	 * derives the bid from the hand score; its priority lacks the 1000 base.
	 */
	private static Estimate evaluateAdvancedBid(Game g, HandProfile hp, SuitContext ctx, Annonce a) {
		if (g.bestBid().getBidderId() == g.partner()) {
			int n = countTeamBids(g.bids(), hp.trumpSuit, g.currentPlayerId % 2);
			if (n > 3) {
				return null;
			} else if (n == 3 && (a == null || a.value < 50 || isOwnerFirstInSuit(g.bids(), g.currentPlayerId, hp.trumpSuit))) {
				return null;
			}
		}
		int amount = 300; 
		int extra = hp.trumpCount * 2 + hp.sideMasters * 3 + hp.sideSequence;
		return new Estimate(amount, extra);
	}

	/**
	 * Requires trump rank 8, rank 7 unless seven trumps are held, rank 6 unless six are held, and
	 * four trumps when not the deal's first player. Eight counted cards from trumps, side masters
	 * and sequences settle it, for example six trumps, one side master and one sequence card.
	 * Otherwise each side suit must hold no non-master card or at least three masters.
	 */
	private boolean canBidCapot(Game g, HandProfile hp) {
		if (!hp.hasTrump8) {
			return false;
		}
		if (!hp.hasTrump7 && hp.trumpCount < 7) {
			return false;
		}
		if (!hp.hasTrump6 && hp.trumpCount < 6) {
			return false;
		}
		if (g.initialFirstPlayer() != g.currentPlayerId && hp.trumpCount < 4) {
			return false;  
		}
		int sum = hp.trumpCount + hp.sideMasters + hp.sideSequence;
		if (sum == 8) {
			return true;
		}
		for (char s : Card.suits) {
			if (s != hp.trumpSuit) {
				int i = Card.suitId(s);
				if (hp.otherSuitCounts[i] > hp.otherSuitMasters[i] && hp.otherSuitMasters[i] < 3) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Counts standard bids in the suit by players whose id has the given parity.
	 */
	private static int countTeamBids(List<Bid> bids, char trump, int parity) {
		return (int)bids.stream().filter(b -> b.isStandard() && b.getTrump() == trump && b.playerId % 2 == parity % 2
				).count();
	}

	/**
	 * Latest bid of any kind in the suit by the player, or null; findLatestBid does the same on a
	 * given list.
	 */
	private static Bid findLastPlayerBid(Game g, int playerId, char suit) {
		for (int i = g.bids().size() - 1; i >= 0; --i) {
			Bid b2 = g.bids().get(i);
			if (b2.getTrump() == suit && b2.playerId == playerId) {
				return b2;
			}
		}
		return null;
	}

	private static Bid findLatestBid(List<Bid> bids, int playerId, char suit) {
		for (int i = bids.size() - 1; i >= 0; --i) {
			Bid b2 = bids.get(i);
			if (b2.getTrump() == suit && b2.playerId == playerId) {
				return b2;
			}
		}
		return null;
	}

	/**
	 * Earliest such bid, or null; findTeamBid accepts either teammate, and findStrongTeamBid keeps
	 * only their standard bids above 160.
	 */
	private static Bid findPlayerBid(List<Bid> bids, int playerId, char suit) {
		return bids.stream().filter(b -> b.getTrump() == suit && b.playerId == playerId).findFirst().orElse(null);
	}

	static Bid findTeamBid(List<Bid> bids, int playerId, char suit) {
		return bids.stream().filter(b -> b.getTrump() == suit && Game.sameTeam(playerId, b.playerId)).findFirst().orElse(null);
	}
	
	private static Bid findStrongTeamBid(List<Bid> bids, int playerId, char suit) {
		return bids.stream().filter(b -> b.getTrump() == suit && b.isStandard() && b.getAmount() > 160 && Game.sameTeam(playerId, b.playerId)).findFirst().orElse(null);
	}
	
	/**
	 * Throws IllegalArgumentException when no bid names the suit.
	 */
	public static int findBidderOfSuit(List<Bid> bids, char suit) {
		for (Bid b : bids) {
			if (b.getTrump() == suit) {
				return b.playerId;
			}
		}
		throw new IllegalArgumentException("There is no bid with this suit (" + suit + ")");
	}

	/**
	 * True when the player's bid in the suit comes before the partner's; opponents' bids in the
	 * suit are skipped.
	 */
	public static boolean isOwnerFirstInSuit(List<Bid> bids, int playerId, char suit) {
		for (Bid b : bids) {
			if (b.getTrump() == suit) {
				if (b.playerId == playerId) {
					return true;
				}
				if (Game.sameTeam(playerId, b.playerId)) {
					break;
				}
			}
		}
		return false;
	}

	private static boolean hasPlayerPassed(List<Bid> bids, int currentPlayerId) {
		return bids.stream().anyMatch(b -> b.playerId == currentPlayerId && b.isPass());
	}

	/**
	 * Matches bid by identity; null when it is absent or no later bid by playerId follows.
	 */
	private static Bid findBidAfter(List<Bid> bids, Bid bid, int playerId) {
		boolean found = false;
		for (Bid b : bids) {
			if (found && b.playerId == playerId) {
				return b;
			} else if (!found && b == bid) {
				found = true;
			}
		}
		return null; 
	}

	/**
	 * Returns the raise of the player's first standard bid in the trump over the previous standard
	 * amount, starting from 70. For example, an opponent's 80 followed by the player's 100 gives
	 * 20. A capot gives 30 only with no earlier standard bid. A coinche or sur-coinche ends the
	 * scan with 0, and so does any other bid by the pair once the partner has bid the trump.
	 */
	public static int getPlayerSuitRaise(List<Bid> bids, int playerId, char trump) {
		final int partner = (playerId + 2) % 4;
		boolean partnerBid = false;
		int last = 70;
		for (int i = 0; i < bids.size(); ++i) {
			Bid bid = bids.get(i);
			if (bid.isStandard() && bid.playerId == playerId && bid.getTrump() == trump) {
				return bid.amount - last;
			} else if (bid.isCapot() && bid.playerId == playerId && bid.getTrump() == trump) {
				return last == 70 ? 30 : 0;
			} else if (bid.isCoinche() || bid.isSurCoinche()) {
				return 0;
			} else if (partnerBid && (bid.playerId == playerId || bid.playerId == partner)) {
				return 0;
			} else if (bid.isStandard() && bid.playerId == partner && bid.getTrump() == trump) {
				partnerBid = true;
			}
			if (bid.isStandard()) {
				last = bid.amount;
			}
		}
		return 0;
	}

	/**
	 * Needs isBidReady, then asks the capot model for a probability; a non-null hook answer wins,
	 * otherwise the bar is 0.8 from a score of 155 up and 0.85 below.
	 */
	public static boolean isWorthBidding(Game g, HandProfile hp, SuitContext ctx, int score) {
		if (!hp.isBidReady(ctx)) {
			return false;
		}
		float p = ModelRegistry.capotsModel().score(hp.trumpSuit, g);
		BidStrategyHook l = g.bidStrategyHook;
		if (l != null) {
			Boolean b = l.evaluateBid(g, hp, ctx, p);
			if (b != null) {
				return b;
			}
		}
		return score >= 155 ? p > 0.8 : p > 0.85;
	}

}
