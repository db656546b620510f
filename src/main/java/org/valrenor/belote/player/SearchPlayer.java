/*
 * Alpha-beta search over the rest of a deal, in which team 0-2 maximizes its final score and team
 * 1-3 minimizes it. Each node puts the playout strategy's pick first, which tends to trigger
 * cut-offs early. It then recurses on a clone of the game for every card but the last. With a
 * model and a depth limit it can stop when a trick is led and use the model's estimate instead. At
 * depth 1 it also returns the list of cards that tied for best.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.evaluation.CardModel;

public class SearchPlayer extends TreeSearch{

	private final AbstractPlayer playout = new PlayStrategy();

	private final CardModel evaluator;

	private final int depthLimit;

	public SearchPlayer(){
		// With no model and an unreachable depth limit, the model branch is never taken and the
		// search runs to the end of the deal.
		this(null, Integer.MAX_VALUE);
	}

	public SearchPlayer(CardModel model, int depthLimit){
		this.evaluator = model;
		this.depthLimit = depthLimit;
	}

	@Override
	public Outcome search(Game g, Outcome alpha, Outcome beta, int currentDepth, Choice c) {
		callCount++;
		int target = g.curTarget02();
		// Once currentRound reaches 8, team 0-2's score is exact and becomes the outcome.
		if(g.currentRound == 8){
			return new Outcome(g.score02, null, target);
		}
		// Early exits. Team 0-2 to move and already above beta returns its score. For team 1-3,
		// 162-score13 is the most team 0-2 can still reach, so with score13 at 100 and alpha at 70
		// it returns 62.
		if(g.team02()){
			if(g.score02 > beta.expectancy)
				return new Outcome(g.score02, null, target);
		}else{
			if(162-g.score13 < alpha.expectancy)
				return new Outcome(162-g.score13, null, target);
		}
		Choice c2;
		if(c!=null){
			c2 = c;
		}else{
			int legalMoves = legalCards(g);
			c2 = buildCandidates(g, legalMoves);
		}
		List<Card> candidates;
		if(c2.cards.size() > 1){
			// The playout's choice goes first and the remaining candidates follow in their
			// original order; the skip test compares by identity.
			Card bestCard = playout.choose(g, c2.legalMoves, c2);
			candidates = new ArrayList<Card>(c2.cards.size());
			candidates.add(bestCard);
			for (Card card : c2.cards) {
				if(card == bestCard) continue;
				else candidates.add(card);
			}
		}else candidates = c2.cards;
		List<Card> bestCards = currentDepth==1 ? new ArrayList<Card>() : null;
		boolean team02 = g.team02();
		// Starts from the worst case for the side to move: LOSS for the maximizer, WIN for the
		// minimizer.
		Outcome bestChild = team02 ? Outcome.LOSS : Outcome.WIN;
		CardModel.ModelState simpleState = null;
		Outcome scores = null;
		Card input = null;
		Outcome result = null;
		Card chosen = null;
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i=0; i<candidates.size(); i++) {
			Card card = candidates.get(i);
			// The model estimate is used only at or past the depth limit, at the start of a trick
			// and outside round 7. Its state is built once per node and reused for each candidate.
			if(currentDepth >= depthLimit && g.currentPlayerId == g.currentFirstPlayerId && g.currentRound != 7){
				if(simpleState == null) simpleState = evaluator.createState(g, c2);
				int value = (int) Math.round(evaluator.value(simpleState, card));
				scores = new Outcome(value, null, target);
			}else{
				// Every candidate but the last plays on a clone; the last plays on g itself, so g
				// must not be read after the loop.
				Game g2 = i < candidates.size()-1 ? g.clone() : g;		// modifies game in place when possible
				g2.registerPlay(card);
				scores = search(g2, alpha, beta, currentDepth + 1, null);
			}
			min = scores.min < min ? scores.min : min;
			max = scores.max > max ? scores.max : max;
			if(team02){	// our turn TO MAXIMIZE to make our child win
				if(scores.beatsForTeam02(bestChild, target)){
					// A card that beats the best with a different expectancy restarts the tie
					// list; one that beats it with the same expectancy is added beside it.
					if(bestCards!=null && scores.expectancy != bestChild.expectancy) bestCards.clear();
					if(bestCards!=null) bestCards.add(card);
					// A child that beats beta (ties included) is already no worse for the
					// minimizing parent, so the remaining candidates are skipped.
					if(scores.beatsForTeam02(beta, target)){	// beta cut-off
						result = scores;
						chosen = card;
						break;
					}
					bestChild=scores;
					// Raising alpha narrows the window passed to the following siblings.
					alpha = bestChild;
					input=card;
				}
			}else{ // their turn TO MINIMIZE the outcome
				if(scores.beatsForTeam13(bestChild, target)){
					if(bestCards!=null && scores.expectancy != bestChild.expectancy) bestCards.clear();
					if(bestCards!=null) bestCards.add(card);
					if(scores.beatsForTeam13(alpha, target)){	// alpha cut-off
						result = scores;
						chosen = card;
						break;
					}
					bestChild=scores;
					beta = bestChild;
					input=card;
				}
			}
		}
		if(result == null){
			result = bestChild;
			chosen = input;
		}
		Outcome tmp;
		if(verbose){
			// Only in verbose mode is the best child linked, so that chain can print the line of
			// play.
			tmp = new Outcome(result, result.expectancy, chosen, bestCards, result.min, result.max, 1, true, result.winProb);
		}else{
			tmp = new Outcome(result.expectancy, chosen, bestCards, result.min, result.max, 1, true, result.winProb);
		}
		// Logged only at the root, and only while the log is under 2000 characters.
		if(verbose && currentDepth == 1 && log.length() < 2000){
			try{
				log.append('\n').append(tmp).append(", calls: " + callCount);
			}catch(ArrayIndexOutOfBoundsException e){
			}
		}
		return tmp;
	}

}
