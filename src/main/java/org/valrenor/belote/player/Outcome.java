/*
 * Holds a search result for one position. It stores an expectancy on a 0 to 162 scale, its min and
 * max, a probability, a win probability, the card that led to it and, optionally, the best child.
 * beatsForTeam02 and beatsForTeam13 rank two outcomes against a target score, the first for the
 * maximizing side and the second for the minimizing side. The search uses them both to keep the
 * best child and to test cut-offs against alpha and beta.
 */
package org.valrenor.belote.player;

import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;

public class Outcome{

	/**
	 * LOSS has expectancy 0 and winProb 0, since 0 is below its target of 100. WIN gets winProb
	 * 100 because 162 >= 0. They serve as the initial alpha and beta and as the starting best
	 * child.
	 */
	public static final Outcome LOSS = new Outcome(0, null, 100);

	public static final Outcome WIN;

	static {
		WIN = new Outcome(162, null, 0);
	}

	final Outcome bestSon;

	final Card input;

	final List<Card> validInputs;

	public final int expectancy;

	final int min;

	final int max;

	final double proba;

	final boolean known;

	final int winProb;

	/**
	 * Exact outcome: min, max and expectancy all equal the given score, known is true, and winProb
	 * is 100 when the score reaches the target, else 0. For example, 85 against a target of 82
	 * gives 100.
	 */
	Outcome(int expectancy, Card input, int target){
		this(expectancy, input, Collections.singletonList(input), expectancy, expectancy, 1, true, expectancy>=target ? 100 : 0);
	}

	Outcome(int expectancy, Card input, List<Card> validInputs, int min, int max, double proba, boolean known, int winProb){
		this(null, expectancy, input, validInputs, min, max, proba, known, winProb);
	}

	Outcome(Outcome bestSon, int expectancy, Card input, List<Card> validInputs, int min, int max, double proba, boolean known, int winProb){
		// Only expectancy is range-checked; min and max are stored as given.
		if(expectancy < 0 || expectancy > 162) throw new IllegalArgumentException("Expectancy must be >= 0 and <= 162, expectancy="+expectancy);
		this.bestSon=bestSon;
		this.input=input;
		this.validInputs=validInputs;
		this.expectancy=expectancy;
		this.min=min;
		this.max=max;
		// A known outcome always gets proba 1, whatever was passed.
		this.proba=known ? 1 : proba;
		this.known=known;
		this.winProb = winProb;
	}

	/**
	 * Tests in order: higher winProb; then which side of the target min, expectancy and max fall
	 * on; then raw expectancy, min, max and proba. A null right side or a full tie returns true.
	 * Example with target 82 and equal winProb: min 90 against min 70 wins even if the other
	 * expectancy is higher.
	 */
	boolean beatsForTeam02(Outcome right, int target) {
		if(right == null) return true;
		int winCompare = Integer.compare(winProb, right.winProb);
		if(winCompare > 0) return true;
		if(winCompare < 0) return false;
		if(min >= target && right.min < target) return true;
		if(min < target && right.min >= target) return false;
		if(expectancy >= target && right.expectancy < target) return true;
		if(expectancy < target && right.expectancy >= target) return false;
		if(max >= target && right.max < target) return true;
		if(max < target && right.max >= target) return false;
		int expectancyCompare = Integer.compare(expectancy, right.expectancy);
		if(expectancyCompare > 0) return true;
		if(expectancyCompare < 0) return false;
		int minCompare = Integer.compare(min, right.min);
		if(minCompare > 0) return true;
		if(minCompare < 0) return false;
		int maxCompare = Integer.compare(max, right.max);
		if(maxCompare > 0) return true;
		if(maxCompare < 0) return false;
		int probaCompare = Double.compare(proba, right.proba);
		if(probaCompare > 0) return true;
		if(probaCompare < 0) return false;
		return true;	// all the same, anything ok
	}

	/**
	 * Mirror for the minimizing side. Lower winProb wins first; then max, expectancy and min are
	 * checked for falling below the target, in that order; then smaller expectancy, min, max and
	 * proba. A null right side or a full tie also returns true.
	 */
	boolean beatsForTeam13(Outcome right, int target) {
		if(right == null) return true;
		int winCompare = Integer.compare(winProb, right.winProb);
		if(winCompare < 0) return true;
		if(winCompare > 0) return false;
		if(max < target && right.max >= target) return true;
		if(max >= target && right.max < target) return false;
		if(expectancy < target && right.expectancy >= target) return true;
		if(expectancy >= target && right.expectancy < target) return false;
		if(min < target && right.min >= target) return true;
		if(min >= target && right.min < target) return false;
		int expectancyCompare = Integer.compare(expectancy, right.expectancy);
		if(expectancyCompare < 0) return true;
		if(expectancyCompare > 0) return false;
		int minCompare = Integer.compare(min, right.min);
		if(minCompare < 0) return true;
		if(minCompare > 0) return false;
		int maxCompare = Integer.compare(max, right.max);
		if(maxCompare < 0) return true;
		if(maxCompare > 0) return false;
		int probaCompare = Double.compare(proba, right.proba);
		if(probaCompare < 0) return true;
		if(probaCompare > 0) return false;
		return true;	// all the same, anything ok
	}

	/**
	 * Follows bestSon links, printing each node's input card. It ends with "-end-" at the first
	 * node without a son, whose own input is not printed.
	 */
	public String chain() {
		if (bestSon == null) return "-end-";
		return input +", "+ bestSon.chain();
	}

	@Override
	public String toString() {
		return "{"
				+ "bestSon=" + (bestSon!=null ? bestSon.chain() : "null")
				+ ", input=" + input
				+ ", validInputs=" + validInputs
				+ ", min=" + min
				+ ", expectancy=" + expectancy
				+ ", max=" + max
				+ ", winProb=" + winProb
				+ ", proba=" + proba
				+ ", known=" + known
				+ '}';
	}

}
