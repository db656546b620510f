package org.valrenor.belote;

/**
 * Computes the contract score of a hand from a {@link Game} state: raw points,
 * announces, belote, capot and coinche multiplier for the bidding and defending teams.
 */
public class ContractScore {

	private Game game;
	private final int[] annonceScores = new int[2];
	public final int coincheMultiplier;
	public final int bidderTeam;
	public final int defenderTeam;
	public final boolean bidderWins;
	public final boolean coinched;
	private final int bidderRawPoints;
	private final int defenderRawPoints;
	private final int bidderScore;
	private final int defenderScore;

	/** Calculates the contract score of the given game; all zero when there is no bid. */
	public ContractScore(Game game) {
		this.game = game;
		Bid bestBid = game.bestBid();
		if(bestBid==null) {
			coincheMultiplier = 0;
			bidderTeam = 0;
			defenderTeam = 0;
			bidderWins = false;
			coinched = false;
			bidderRawPoints = 0;
			defenderRawPoints = 0;
			bidderScore = 0;
			defenderScore = 0;
		}
		else {
			// The multiplier is 4 for a surcoinche, 2 for a coinche and 1 otherwise.
			coincheMultiplier = game.bestBid().isSurCoinche() ? 4 : game.bestBid().isCoinche() ? 2 : 1;

			bidderTeam = game.bidSummary.bidderTeam();
			defenderTeam = (bidderTeam + 1)%2;

			annonceScores[bidderTeam] = game.annonces.score(bidderTeam);
			annonceScores[defenderTeam] = game.annonces.score(defenderTeam);
			int bidderGrandTotal = game.scoreRaw(bidderTeam)+game.scoreBelote(bidderTeam)+annonceScores[bidderTeam];
			int defenderGrandTotal = game.scoreRaw(defenderTeam)+game.scoreBelote(defenderTeam)+annonceScores[defenderTeam];
			// The bidder needs more points than the defence, plus either every trick for a capot
			// or at least the bid amount.
			bidderWins = bidderGrandTotal>defenderGrandTotal && (game.bestBid().getRealBid().isCapot() ? game.isCapot(defenderTeam) : bidderGrandTotal>=game.bestBid().getAmount());
			coinched = game.bestBid().isCoinche() || game.bestBid().isSurCoinche();
			// A capot contract is valued at 250 in the score.
			int contractPoints = game.bestBid().getRealBid().isCapot() ? 250 : game.bestBid().getAmount();
			if(bidderWins) {
				if(game.isCapot(defenderTeam) || coinched) {
					// For example, a coinched win on 100 with 20 of announces and no belote gives
					// Game.roundScore(160+100+20) for the bidder. The defence then keeps only its
					// belote.
					int capotBonus = game.isCapot(defenderTeam) ? 250 : 160;
					bidderRawPoints = Game.roundScore(capotBonus+contractPoints+annonceScores[bidderTeam] + annonceScores[defenderTeam]+game.scoreBelote(bidderTeam));
					defenderRawPoints = game.scoreBelote(defenderTeam);
				}
				else {
					bidderRawPoints = Game.roundScore(game.scoreRaw(bidderTeam)+contractPoints+annonceScores[bidderTeam]+game.scoreBelote(bidderTeam));
					defenderRawPoints = Game.roundScore(game.scoreRaw(defenderTeam)+annonceScores[defenderTeam]+game.scoreBelote(defenderTeam));
				}
			}
			else {
				// On a failed contract the bidder keeps only its belote. The defence takes 160 +
				// bid plus both teams' announces.
				bidderRawPoints = game.scoreBelote(bidderTeam);
				defenderRawPoints = Game.roundScore(160+contractPoints+annonceScores[bidderTeam] + annonceScores[defenderTeam]+game.scoreBelote(defenderTeam));
			}
			// The multiplier applies only to the side that wins the contract.
			bidderScore = bidderWins ? bidderRawPoints*coincheMultiplier : bidderRawPoints;
			defenderScore = bidderWins ? defenderRawPoints : defenderRawPoints*coincheMultiplier;
		}
	}

	/**
	 * Estimates the points of a bid: the points (250 for a capot) are doubled, or
	 * increased by 160 when {@code defenseUp} is set; 20 is added for a belote, and
	 * the announce value is added in full, halved or not at all depending on the announce.
	 */
	public static int computeBidPoints(int hand, int points, char trump, boolean capot, Annonce bidAnnonces, int bidAnnoncesValue, boolean defenseUp) {
		int res = points;
		if(capot) res = 250;
		// For example, 80 points gives 160 without defenseUp or 240 with it. A belote raises these
		// to 180 or 260.
		if(!defenseUp) res *= 2;
		else res += 160;
		if(Card.hasBelote(trump, hand)) res += 20;
		if(bidAnnonces!=null) {
			int value = bidAnnonces.value;
			// Announces of 50 or more are added in full, and 21–49 are halved. With defenseUp the
			// full value is always added.
			if(value>=50 || defenseUp) {
				res += bidAnnoncesValue;
			}
			else if(value>20 || defenseUp) {
				res += bidAnnoncesValue/2;
			}
		}
		return res;
	}

	public boolean hasBonusWin(int iTeam) {
		// True when this team's annonces go to the other team: the bidder's when it fails, the
		// defence's when the bidder wins a capot or coinched.
		return iTeam==bidderTeam ? !bidderWins : (bidderWins && (game.isCapot(defenderTeam) || coinched));
	}

	public int teamAnnonceScore(int iTeam) {
		return iTeam==bidderTeam ? annonceScores[bidderTeam] : annonceScores[defenderTeam];
	}

	public int finalScore(int iTeam) {
		return iTeam==bidderTeam ? bidderScore : defenderScore;
	}

	public int rawScore(int iTeam) {
		return iTeam==bidderTeam ? bidderRawPoints : defenderRawPoints;
	}

	public boolean isWinningTeam(int iTeam) {
		return bidderWins ? bidderTeam == iTeam : bidderTeam!=iTeam;

	}

	public boolean isBidderTeam(int iTeam) {
		return iTeam==bidderTeam;
	}

}
