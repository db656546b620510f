/*
 * Picks a card by sampling deals consistent with what is known and solving each one by tree
 * search. choose draws samples weighted by a hand model and submits one task per sample to the
 * shared pool. Each task plays every candidate card on its own copy of the deal and searches from
 * there. Results are read in submission order, and unfinished ones are cancelled once the time
 * limit passes. Per card, it sums the weighted gain and the weight of samples where the side to
 * move reaches its target. With too little sample weight the rule-based fallback decides;
 * otherwise pickBestCard compares win probability first, then weighted score.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.evaluation.FilteredEvaluator;
import org.valrenor.belote.evaluation.ModelRegistry;

public class SimulationPlayer extends BasePlayer {

	/**
	 * Every instance submits to the same pool.
	 */
	private static final ExecutorService EXECUTOR = PooledPlayer.pool;

	private final TreeSearch searcher = new SearchPlayer();

	private final RuleBasedPlayer fallback = new RuleBasedPlayer();

	private final int simulations;

	private final int timeLimit;

	public SimulationPlayer(int simulations, int timeLimit) {
		this.simulations = simulations;
		this.timeLimit = timeLimit;
	}

	/**
	 * Outcomes are added in candidate order, so outcomes.get(i) matches c.cards.get(i).
	 */
	class SimulationTask implements Callable<SimulationResult>{

		private final DealSample deal;

		private final Choice choice;

		SimulationTask(DealSample deal, Choice choice){
			this.deal = deal;
			this.choice = choice;
		}

		@Override
		public SimulationResult call() {
			SimulationResult result = new SimulationResult(deal);
			Game g = deal.game.middleClone(deal.hands);
			for(int i=0; i<choice.cards.size(); i++){
				// The last candidate plays on g itself instead of a clone.
				Game dup = (i==choice.cards.size()-1) ? g : g.clone();		// modifies game in place when possible
				dup.registerPlay(choice.cards.get(i));
				// Full LOSS to WIN window at depth 1, letting the searcher build its own
				// candidates.
				Outcome o = searcher.search(dup, Outcome.LOSS, Outcome.WIN, 1, null);
				result.outcomes.add(o);
			}
			return result;
		}

	}

	static class SimulationResult {

		final List<Outcome> outcomes = new ArrayList<Outcome>();

		final DealSample deal;

		public SimulationResult(DealSample deal) {
			super();
			this.deal = deal;
		}

		/**
		 * Pairs each card with an outcome by index, so input must be in candidate order and no
		 * longer than outcomes.
		 */
		public String formatHand(List<Card> input){
			StringBuilder result = new StringBuilder();
			for(int i=0; i<input.size(); i++){
				result.append(input.get(i)).append(":").append(outcomes.get(i).expectancy).append(" ");
			}
			return result.toString();
		}

	}

	/**
	 * Picks the card with the best win probability or weighted score; near ties are settled by the fallback player.
	 */
	private Card pickBestCard(double totalProba, Game g, Choice c, double[] winProb, int[] minScore, double[] weightedScore, int legalMoves) {
		Card best = c.cards.get(0);
		// Bitmask of the cards currently held as equally best, starting with the first candidate.
		int validInputs = best.mask;
		boolean weTook = g.weTook();
		// Win probabilities within the threshold count as equal, and weighted score then decides.
		// In defence, outside a capot and with at most 0.99 of the weight collected, the threshold
		// is 0.04: 0.60 against 0.63 differ by 0.03, so the higher weighted score wins.
		double threshold = 0.01;
		if(!weTook && !g.bestBid().isCapot() && !(totalProba > 0.99)){
			threshold = 0.04;	// more tolerance on win probability in defense
		}
		for (Card card : c.cards) {
			if(winProb!=null){
				if(Math.abs(winProb[card.id] - winProb[best.id]) > threshold && winProb[card.id] > winProb[best.id] ||
						Math.abs(winProb[card.id] - winProb[best.id]) <= threshold && weightedScore[card.id] > weightedScore[best.id]){
					best = card;
					validInputs = card.mask;
				}else if(Math.abs(winProb[card.id] - winProb[best.id]) < 0.001 && Math.abs(weightedScore[card.id] - weightedScore[best.id]) < 1){
					validInputs |= card.mask;
				}
			}else{
				// game already won: compare weighted scores only
				if(weightedScore[card.id] > weightedScore[best.id] + 1){
					best = card;
					validInputs = card.mask;
				}else if(weightedScore[card.id] > weightedScore[best.id] - 1){
					validInputs |= card.mask;
				}
			}
			if(verbose) log.append(card).append(" mins=").append(minScore[card.id]).append(" ct=").append(weightedScore[card.id]).append(" win=").append(winProb!=null ? winProb[card.id] : "na").append("\n");
		}
		// Several equally good cards are handed to the fallback player to decide between them.
		if (Integer.bitCount(validInputs )> 1) {
			if(verbose) log.append(Integer.bitCount(validInputs)).append(" best moves - choosing the most human one between ").append(Card.saveAsString(validInputs)).append("\n");
			{
				// the candidates are passed along only when all initial cards are still equally good
				best = fallback.choose(g, validInputs, (validInputs==legalMoves) ? c : null);
			}
		}
		if(verbose) log.append("best=").append(best).append(g.weTook() ? ", bidder" : ", defender");
		return best;
	}

	/**
	 * Scales the weights so they sum to 1; scores of 2, 1 and 1 become 0.5, 0.25 and 0.25.
	 */
	private void normalize(double[] probas) {
		double sum = 0;
		for (double d : probas) {
			sum += d;
		}
		for (int i = 0; i < probas.length; i++) {
			probas[i] /= sum;
		}
	}

	@Override
	public String describe() {
		// Appends the searcher's log after this player's own.
		return new StringBuilder(log.length() > 0 ? log.toString() : "no details").append("\nnested: ").append(searcher.describe()).toString();
	}

	@Override
	protected Card choose(Game g, int legalMoves, Choice input) {
		Choice c;
		if(input==null){
			c = buildCandidates(g, legalMoves);
		}else{
			c = input;
		}
		// A single candidate is played without simulating.
		if(c.cards.size()==1) return c.cards.get(0);
		FilteredEvaluator eval = new FilteredEvaluator(ModelRegistry.handsModel());
		DealSample.SampleIterator allHands;
		// A count of exactly 501 builds the samples with DealSample.sampleHands and a count
		// argument of 10000; any other count builds a SampleIterator with the configured count.
		if(simulations == 501){
			Game cloned = c.deal.game.fullClone();
			allHands = DealSample.sampleHands(cloned, c.deal.guessedHands, c.deal.excluded, 10000, eval);
		}else{
			allHands = new DealSample.SampleIterator(c.deal.game.fullClone(), c.deal.guessedHands, c.deal.excluded, simulations, eval);
		}
		if(verbose){
			log.append("\n").append(g.bestBid());
			log.append("\nscore:").append(g.score02).append("/").append(g.score13).append(", target02=").append(g.curTarget02()).append(", remaining=").append(162-(g.score13+g.score02)).append("\n");
			log.append("Timelimit:").append(timeLimit).append("\n");
			log.append("MaxGameCt:").append(simulations).append("\n");
			log.append("currentRound:").append(g.currentRound).append(", pos=").append(g.positionInRound()).append("\n");
			log.append("allHands.size()=").append(allHands.samples.size()).append("\n");
		}
		List<Future<SimulationResult>> results = new ArrayList<Future<SimulationResult>>(allHands.samples.size());
		// All samples are submitted before any result is read, so tasks run while earlier results
		// are awaited.
		while(allHands.hasNext()){
			DealSample deal = allHands.next();
			Future<SimulationResult> r = EXECUTOR.submit(new SimulationTask(deal, c));
			results.add(r);
			if(verbose){
				int ct = allHands.position % 100;
				if(ct==0)
					log.append(allHands.position).append(": ").append(deal.score).append("\n ");
			}
		}
		// Weights follow the sample list order, which is also the order of results, so idx maps
		// each future to its weight.
		double[] gameWeights = new double[allHands.samples.size()];
		for(int j=0; j<allHands.samples.size(); j++) gameWeights[j] = allHands.samples.get(j).score;
		normalize(gameWeights);
		if(verbose){
			if(allHands.samples.size()<=0){
				log.append("\nPossible hands:\n");
				int i = 0;
				for (DealSample dealSample : allHands.samples) {
					log.append(dealSample).append(" / ").append(gameWeights[i]).append("\n");
					SimulationTask tmp = new SimulationTask(dealSample, c);
					SimulationResult sr = tmp.call();
					log.append(sr.formatHand(c.cards));
					log.append("\n\n");
					i++;
				}
			}
		}
		double totalProba = 0;
		// Per-card arrays indexed by card id, 0 to 31.
		int[] minScore = new int[32];
		for (int i = 0; i < 32; i++) minScore[i] = Integer.MAX_VALUE;
		double[] weightedScore = new double[32];
		double[] winProb;
		// When the game is already won there is no win probability, and pickBestCard compares
		// weighted scores only.
		if(g.wonAlready()) {
			winProb = null;
		}else winProb = new double[32];
		long start = System.currentTimeMillis();
		int ok = 0;
		int idx = -1;
		boolean timeUp = false;
		for (Future<SimulationResult> f : results) {
			try {
				idx++;
				// Checked before each read: once the limit passes, every unfinished future is
				// cancelled without interrupting it and is then skipped. Reads made before that
				// point block on get until their sample is solved.
				if(!timeUp && timeLimit > 0){
					if(System.currentTimeMillis() > start + timeLimit){
						for (Future<SimulationResult> f2 : results) {
							if(!f2.isDone()) f2.cancel(false);
						}
						timeUp = true;
					}
				}
				if(f.isCancelled()){
					continue;
				}
				SimulationResult result = f.get();
				ok++;
				List<Outcome> outcomes = result == null ? null : result.outcomes;
				if (outcomes != null) {
					boolean details = verbose && allHands.samples.size() < 5;
					if (details) {
						log.append(result.deal);
						if(result.deal.isConsistentWith(g)) log.append(" (good guess)");
						log.append(", ");
					}
					totalProba += gameWeights[idx];
					for (int i = 0; i < c.cards.size(); i++) {
						Card card = c.cards.get(i);
						Outcome scores = outcomes.get(i);
						int ct;
						int already;
						// ct is the side to move's guaranteed final score in that sample, and gain
						// removes the points it already holds. For team 1-3 with score13 at 40 and
						// min at 100, ct is 62 and gain is 22.
						if(g.team02()){
							ct = scores.min;
							already = g.score02;
						}else{
							ct = 162 - scores.min;
							already = g.score13;
						}
						int gain = ct - already;
						if(winProb!=null){
							// A sample counts as a win when its min reaches the target for team
							// 0-2, or stays below it for team 1-3.
							if((g.team02() ? scores.min >= g.curTarget02() : scores.min<g.curTarget02()))
								winProb[card.id] += gameWeights[idx];
						}
						if(gain < minScore[card.id]) minScore[card.id] = gain;
						weightedScore[card.id] += gameWeights[idx] * gain;
						if(details) log.append(card).append(':').append(gain).append(' ');
					}
					if(details) log.append('\n');
				}
			}catch (InterruptedException | ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
		if(verbose){
			log.append("proba used = ").append(totalProba).append(", time taken=").append((System.currentTimeMillis()-start)/1000).append(" seconds\n");
			log.append("game done=").append(ok).append("\n");
		}
		// When less than 0.8 of the total sample weight was collected, for instance after a time
		// cut, the fallback chooses among the candidates.
		if(totalProba < 0.8) {
			{
				fallback.setVerbose(verbose);
				Card card = fallback.choose(g, legalMoves, c);
				if(verbose){
					log.append("Going to default player: ").append(card).append("\n");
					log.append(fallback.describe());
				}
				return card;
			}
		}
		// Rescales the weighted scores into averages over the collected samples: with 0.9
		// collected, a sum of 45 becomes 50.
		if(totalProba < 0.999) for (int i = 0; i < 32; i++) weightedScore[i] /= totalProba;
		return pickBestCard(totalProba, g, c, winProb, minScore, weightedScore, legalMoves);
	}

	@Override
	public void setVerbose(boolean verbose) {
		super.setVerbose(verbose);
		// The searcher logs only if it is told to as well.
		searcher.setVerbose(verbose);
	}

}
