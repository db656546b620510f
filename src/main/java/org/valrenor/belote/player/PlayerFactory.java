/*
 * Builds a player from a level code: "r" gives a random player and "d" a reinforced one. "s" and
 * "c" build composite strategies from the same chain of rules, passed in order: the positive rule,
 * a 30000-sample simulation rule for late tricks, a 500-sample simulation rule for when few cards
 * remain unknown, and the always rule. "s" gives its simulations a 150 ms time limit, while "c"
 * passes 0, which disables the time check. Any other code throws.
 */
package org.valrenor.belote.player;

import org.valrenor.belote.Game;

public class PlayerFactory {

	public static BasePlayer create(String level){
		if(level.equals("r")){
			return new RandomPlayer();
		}
		if(level.equals("d")){
			return new ReinforcedPlayer();
		}
		if(level.equals("s")){
			return new CompositeStrategy(CompositeStrategy.positiveRule,
				new CompositeStrategy.Rule(){
					final AbstractPlayer engine = new SimulationPlayer(30000, 150);
					@Override
					public boolean matches(Choice c) {
						Game g = c.deal.game;
						// Matches when currentRound is above 5, or when it is exactly 5 and
						// positionInRound exceeds 1.
						return g.currentRound > 5 || g.currentRound == 5 && g.positionInRound()>1;
					}
					@Override
					public AbstractPlayer engine() {
						return engine;
					}},
				new CompositeStrategy.Rule(){
					final AbstractPlayer engine = new SimulationPlayer(500, 150);
					@Override
					public boolean matches(Choice c) {
						HandEstimate d = c.deal;
						if(d.game.currentRound < 3) return false;
						if(d.game.currentRound > 4) return true;
						int guessed = 0;
						{
							for (int h : d.guessedHands) {
								guessed += Integer.bitCount(h);
							}
						}
						// Unknown cards are 32 minus those already played minus those assigned to
						// a hand by guessing; 12 played and 8 guessed leaves 12.
						int unknown = 32 - Integer.bitCount(c.deal.game.played) - guessed;
						// Rounds below 3 never match and rounds above 4 always do. In rounds 3 and
						// 4 it matches at 9 or fewer unknown cards, or at exactly 10 when there
						// are exactly two candidate cards.
						return unknown <= 9 || unknown == 10 && c.cards.size()==2;
					}
					@Override
					public AbstractPlayer engine() {
						return engine;
					}},
				CompositeStrategy.alwaysRule);
		}
		if(level.equals("c")){
			return new CompositeStrategy(CompositeStrategy.positiveRule,
					new CompositeStrategy.Rule(){
						final AbstractPlayer engine = new SimulationPlayer(30000, 0);
						@Override
						public boolean matches(Choice c) {
							Game g = c.deal.game;
							return g.currentRound > 5 || g.currentRound == 5 && g.positionInRound()>1;
						}
						@Override
						public AbstractPlayer engine() {
							return engine;
						}},
					new CompositeStrategy.Rule(){
						final AbstractPlayer engine = new SimulationPlayer(500, 0);
						@Override
						public boolean matches(Choice c) {
							HandEstimate d = c.deal;
							if(d.game.currentRound < 3) return false;
							if(d.game.currentRound > 4) return true;
							int guessed = 0;
							{
								for (int h : d.guessedHands) {
									guessed += Integer.bitCount(h);
								}
							}
							int unknown = 32 - Integer.bitCount(c.deal.game.played) - guessed;
							// Stricter than the "s" rule: fewer than 9 unknown cards, with no
							// two-candidate exception.
							return unknown < 9;
						}
						@Override
						public AbstractPlayer engine() {
							return engine;
						}},
				CompositeStrategy.alwaysRule);
		}
		throw new IllegalStateException("No player at this level "+ level);
	}

	public static String nameOf(int level) {
		switch (level) {
		case 1: return "r";
		case 2: return "d";
		case 3: return "s";
		default: throw new IllegalStateException("No player at this level "+ level);
		}
	}

	/**
	 * Any code other than "r" or "d", including "c", yields 3, so nameOf(levelOf("c")) gives "s".
	 */
	public static int levelOf(String level) {
		if (level.equals("r")) {
			return 1;
		}
		if (level.equals("d")) {
			return 2;
		}
		if (level.equals("s")) {
			return 3;
		}
		return 3;
	}

}
