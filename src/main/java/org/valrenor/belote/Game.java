/*
 * Holds the state of one belote deal for four seats (0 to 3), where seats 0 and 2 form one team
 * and seats 1 and 3 the other. Hands, exclusions and the played set are int bitmasks built from
 * each Card's mask, while tricks are kept as Card objects indexed by seat. The constructor fixes
 * the starting seat, registerBid runs the auction until a contract ends it, and registerPlay
 * records each card, updates the trick winner and card inferences, and closes tricks through
 * nextRound. readFromString and saveAsString convert to and from a labelled text form, and the
 * clone variants copy different amounts of state.
 */
package org.valrenor.belote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Clones share whatever clone(int[]) does not replace, so pick clone, middleClone or fullClone by
 * how much state the copy will change.
 */
public final class Game	implements Cloneable, Serializable {
	static final long serialVersionUID = 6543356899098754312L;
	/**
	 * getIndirectCall returns this when a player has no call or the call was cleared.
	 */
	public static final char NO_TRUMP = ' ';
	
    /**
     * saveAsString writes these labels, and readFromString looks for them only after its English
     * labels are not found.
     */
    private static final String S_ENCHERES			= "ENCHERES :";
    private static final String S_ANNONCES			= "ANNONCES: ";
    private static final String S_COUPS				= "COUPS:";
    private static final String S_MAIN				= "MAIN:";
    private static final String S_JOUEUR_1			= "PREMIER JOUEUR: ";

	/**
	 * Static, so the count of clone(int[]) calls is shared by every instance.
	 */
	public static long cloneCt = 0;
	
	/**
	 * One bit per card mask, set by registerPlay and never cleared.
	 */
	public int played; 	//Cards already played
	/**
	 * Winner seat of each finished trick, written by nextRound.
	 */
	public int[] winners = new int[8];
	/**
	 * Columns are seats, not play order, so the leader's card sits in the leader's column.
	 */
	public Card[][] rounds = new Card[8][4]; //[Pli #][Player of roundGame]
	/**
	 * Cards each seat still holds; registerPlay removes a played card with XOR.
	 */
	public int[] hands = new int[4];
	//These cards can not be played by the player
	public int[] excluded = new int[4];
	/**
	 * Each is 0 or 20; registerPlay sets at most one of them per deal.
	 */
	public int scoreBelote02, scoreBelote13;
	public int score02, score13;
	/**
	 * Four bits per seat (seat p uses bits 4p to 4p+3), one bit per suit id; a full nibble means
	 * the call was cleared.
	 */
	public int indirectCall;
	
	public int currentRound; //The current roundGame 
	public int currentFirstPlayerId; //Who is starting the roundGame ?
	/**
	 * Sum of card values in the open trick, moved to the winner's team score by nextRound.
	 */
	private int currentRoundScore; //the score of the roundGame
	public int currentWinnerId; //Who is winning the roundGame
	public int currentPlayerId; //The current player
	
	/**
	 * Set on clones; registerPlay then skips its contract, legality and card-count checks.
	 */
	public boolean copy = false;
	/**
	 * Trick points team 0-2 must reach, computed by setTarget; wonAlready derives the other team's
	 * threshold from it.
	 */
	private int target02;
	
	public BidSummary bidSummary;
	public Annonces annonces;
	
	/**
	 * Transient, so it is null after deserialization.
	 */
	transient BidStrategyHook bidStrategyHook = null;

	public Game(int firstPlayerId, boolean withAnnonces) {
		// Seat must be 0 to 3; the seat that starts both the bidding and the first trick comes
		// from here.
		if (firstPlayerId < 0 || firstPlayerId > 3) {
			throw new IllegalArgumentException("Bad player "+ firstPlayerId);
		}
		this.currentFirstPlayerId = this.currentPlayerId = firstPlayerId;
		bidSummary = new BidSummary(currentPlayerId);
		annonces = new Annonces(withAnnonces);
	}

	/**
	 * Throws if any seat holds a card marked as excluded for it; registerBid catches this and
	 * rebuilds the exclusions from the bids.
	 */
	private void checkExcluded() {
		for (int i=0; i<4; i++) {
			if ((hands[i] & excluded[i]) != 0) throw new IllegalStateException("bad exclusions for player "+i+"\n"+toString());
		}
	}
	
	/**
	 * Pairs 'c' with 's' and 'd' with 'h' symmetrically, so applying it twice returns the input;
	 * any other char throws.
	 */
	public static char indirectSuit(char suit) {
		switch (suit) {
		case 'c':
			return 's';
		case 'd':
			return 'h';
		case 'h':
			return 'd';
		case 's':
			return 'c';
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Turn passes in increasing seat order and wraps from 3 to 0.
	 */
	private void nextPlayer() {
		currentPlayerId++;
		if (currentPlayerId > 3) {
			currentPlayerId = 0;
		}
	}
	
	/**
	 * Credits the open trick to the winner's team by seat parity, adds 10 on the eighth trick, and
	 * makes the winner lead the next trick.
	 */
	private void nextRound() {
		if (currentWinnerId % 2 == 0) {
			score02 += currentRoundScore;
			if (currentRound == 7) {
				score02 += 10; //Last roundGame score
			}
		} else {
			score13 += currentRoundScore;
			if (currentRound == 7) {
				score13 += 10; //Last roundGame score
			}
		}
		// Trick points plus the last-trick bonus can never pass 162 and must total exactly 162
		// after the eighth trick.
		if (score02 + score13 > 162 || currentRound == 7 && score02 + score13 != 162) {
			throw new IllegalStateException("Impossible scores: score02="+score02+", score13="+score13+", at round="+(currentRound+1)+"\n"+toString());
		}
		currentRoundScore = 0;
		// The winner is stored at the old index before currentRound advances.
		winners[currentRound++] = currentWinnerId;
		currentFirstPlayerId = currentWinnerId;
		currentPlayerId = currentWinnerId;
	}
	
	public static int partner(int playerId) {
		// Opposite seat: 0 and 2 pair, as do 1 and 3.
		return (playerId + 2) % 4;
	}
	
	/**
	 * Distance in play order from the leader, e.g. leader 3 and player 1 gives 1 + 4 - 3 = 2.
	 */
	public static int positionInRound(int roundGameStartPlayer, int playerId) {
		if (playerId >= roundGameStartPlayer) {
			return playerId - roundGameStartPlayer;
		} else {
			return playerId + 4 - roundGameStartPlayer;
		}
	}
	
	public static Game readFromString(String string) {
		// With 32767 for both limits, min(8, numRound + 1) is 8 and no trick matches numRound, so
		// every recorded card is replayed.
		return readFromString(string, 32767, 32767);
	}
	/**
	 * Replays whole tricks before numRound and only numPlay cards of trick numRound; e.g. numRound
	 * 2 and numPlay 1 replays tricks 0 and 1 plus the leader's card of trick 2.
	 */
	public static Game readFromString(String string, int numRound, int numPlay) {
		int p = string.indexOf("FIRST PLAYER: ");
		if (p < 0) {
			p = string.indexOf(S_JOUEUR_1);
			if (p < 0) {
				throw new IllegalStateException();
			}
			p += S_JOUEUR_1.length();
		} else {
			// 14 is the length of "FIRST PLAYER: ".
			p += 14;
		}
		// Subtracting 48 turns an ASCII digit into its value; the constructor rejects anything
		// outside 0 to 3.
		int firstPlayerId = string.charAt(p) - 48;
		
		Game game = new Game(firstPlayerId, true);
		
		p = string.indexOf("BIDS: ");
		if (p < 0) {
			p = string.indexOf(S_ENCHERES);
			if (p < 0) {
				throw new IllegalStateException();
			}
			p += S_ENCHERES.length();
		} else {
			// 6 is the length of "BIDS: ".
			p += 6;
		}
		
		// Bids sit back to back in parentheses, so reading continues while the character after a
		// ')' is '('.
		do {
			game.registerBid(Bid.readFromString(game.bids(), string, p));
			p = string.indexOf(')', p) + 1;
		} while (string.charAt(p) == '(');
		
		// Reads one list per seat in play order, starting at the first player, under labels such
		// as "2 : ". currentPlayerId is set before each list so that registerAnnonce files it
		// under that seat.
		p = string.indexOf("ANNOUNCES ");
		if (p < 0) {
			p = string.indexOf(S_ANNONCES);
		}
		if (p >= 0) {
			String playerName;
			for (int i=0; i<4; i++) {
				playerName = firstPlayerId + " : ";
				p = string.indexOf(playerName, p);
				p += playerName.length();
				do {
					game.currentPlayerId = firstPlayerId;
					List<Annonce> list = Annonce.readFromString(string, p);
					game.registerAnnonce(list);
					p = string.indexOf(')', p) + 1;
					if (list.size() > 1) {
						// When a list has more than one entry, the read skips one extra ')'.
						p = string.indexOf(')', p) + 1;
					}
				} while (string.charAt(p) == '(');
				// After four increments mod 4, firstPlayerId is back to its original value.
				firstPlayerId++;
				firstPlayerId %= 4;
			}
			// Restores the turn that registerBid set when the auction ended.
			game.currentPlayerId = game.initialFirstPlayer();
		}

		// The four lines after the label are the seats' remaining cards, in seat order, each
		// parsed into a mask by Card.hand.
		int rp = string.indexOf("HANDS:");
		if (rp < 0) {
			rp = string.indexOf("MAIN:");
		}
		if (rp >= 0) {
			int position = string.indexOf('\n', rp) + 1;
			int position1 = string.indexOf('\n', position);
			String handLine = string.substring(position, position1);
			game.hands[0] = Card.hand(handLine);
			position = position1 + 1;
			position1 = string.indexOf('\n', position+1);
			handLine = string.substring(position, position1);
			game.hands[1] = Card.hand(handLine);
			position = position1 + 1;
			position1 = string.indexOf('\n', position+1);
			handLine = string.substring(position, position1);
			game.hands[2] = Card.hand(handLine);
			position = position1 + 1;
			position1 = string.indexOf('\n', position+1);
			handLine = string.substring(position, position1);
			game.hands[3] = Card.hand(handLine);
		}
		
		int gp = string.indexOf("GAME:");
		if (gp < 0) {
			gp = string.indexOf(S_COUPS);
		}
		// Each trick line holds four two-character cards at a three-character stride, in seat
		// columns; a blank slot is two spaces, and an empty line leaves that trick empty.
		if (gp >= 0) {
			int position = string.indexOf('\n', gp) + 1;
			for (int i=0; i<8; i++) {
				if (string.charAt(position) == '\n') {
					position++;
					continue;
				}
				for (int j=0; j<4; j++) {
					String c = string.substring(position+j*3, position+j*3+2);
					if (!"  ".equals(c)) {
						Card card = Card.get(c);
						game.rounds[i][j] = card;
						// Played cards are OR'd back into hands, so before the replay each hand is
						// the seat's full deal.
						game.hands[j] |= card.mask;
					}					
				}
				position = string.indexOf('\n', position) + 1;
			}
		}
		// Rows are indexed by the seat whose turn it is, and registerPlay advances that seat, so
		// cards replay in play order from each trick's leader. copy is false here, so every
		// replayed card must pass the legality checks.
		for (int i=0; i<Math.min(8, numRound + 1); i++) {
			for (int j=0; j<(i != numRound ? 4 : numPlay); j++) {
				if (game.rounds[i][game.currentPlayerId] != null) {
					game.hands[game.currentPlayerId] |= game.rounds[i][game.currentPlayerId].mask;
					game.registerPlay(game.rounds[i][game.currentPlayerId]);
				}
			}
		}
		
		return game;
	}

	/**
	 * The legal-card filter is replaced with a new one after default deserialization, and
	 * bidStrategyHook comes back null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Default reading must come first so that bidSummary exists before its filter is replaced.
		in.defaultReadObject();
		bidSummary.regle = new LegalCardFilter();
	}
	
	/**
	 * Rounds to the nearest ten, with units of 5 or more going up: 84 gives 80, and 85 gives 85 +
	 * 5 = 90.
	 */
	public static int roundScore(int code) {
		int q = code % 10;
		if (q < 5) {
			code -= q;
		}
		int r = code % 10;
		if (r >= 5) {
			code += 10 - r;
		}
		return code;
	}
	
	public static boolean sameTeam(int p1, int p2) {
		// True for the same seat or the opposite seat; both values are expected in 0 to 3.
		return p1 == p2 || p1 == (p2 + 2) % 4;
	}
	
	private void setTarget() {
		// A capot contract sets target02 to 162 when team 0-2 bid, or to 1 when team 1-3 bid.
		boolean capot = bestBid().isCapot();

		if (capot) {
			target02 = bestBid().getBidderId() % 2 == 0 ? 162 : 1;
			return;
		}
		int annonceScore02 = annonces.score(0);
		int annonceScore13 = annonces.score(1);
		// Belote counts 20 when either partner holds the trump queen and king, as checked on the
		// hands at call time.
		int belote02 = Card.hasBelote(trump(), hand(0)) || Card.hasBelote(trump(), hand(2)) ? 20 : 0;
		int belote13 = Card.hasBelote(trump(), hand(1)) || Card.hasBelote(trump(), hand(3)) ? 20 : 0;
		annonceScore02 += belote02;
		annonceScore13 += belote13;

		// Moves one point at a time from a 0/162 split of card points toward team 0-2, adding each
		// team's announces and belote.
		int temp = 162;
		int temp02 = 0;
		if (bestBid().getBidderId() % 2 == 0) {
			// Team 0-2 bid and must both beat the defence and reach the bid. With no announces and
			// a bid of 80, the split 81/81 still fails and 82/80 stops, so the target is 82.
			while (temp02 + annonceScore02 <= temp + annonceScore13 || temp02 + annonceScore02 < bestBid().getBidAmount()) {
				temp02++;
				temp--;
			}
		} else {
			// Team 1-3 bid; the split stops once team 1-3 would fall below the bid or no longer
			// lead. With a bid of 100 this stops at 63/99, so team 0-2 needs 63.
			while (temp02 + annonceScore02 < temp + annonceScore13 && temp + annonceScore13 >= bestBid().getBidAmount()) {
				temp02++;
				temp--;
			}
		}
		target02 = temp02;		
	}

	/**
	 * Completed tricks are read for every index below currentRound, and the open trick only if the
	 * seat has already played in it.
	 */
	public int allPlayed(int id) {
		int r = 0;
		for (int i=0; i<currentRound; i++) {
			r |= rounds[i][id].mask;
		}
		if (hasPlayed(id)) {
			r |= rounds[currentRound][id].mask;
		}
		return r;
	}
	
	public Card askedCard() {
		// Null until the leader of the open trick has played.
		return rounds[currentRound][currentFirstPlayerId];
	}
	
	public boolean belote(int id) {
		return belote(id, trump());
	}
	public boolean belote(int id, char trump) {
		// Both belote cards count whether still held or already played by this seat in tricks 0 to
		// currentRound, capped at 7.
		Card queen = Card.get(trump + "Q");
		Card king = Card.get(trump + "K");
		
		boolean qOK = queen.in(hand(id));
		boolean kOK = king.in(hand(id));
		for (int i=0; i<=Math.min(7, currentRound); i++) {
			if (rounds[i][id] == queen) qOK = true;
			if (rounds[i][id] == king) kOK = true;
		}
		return kOK && qOK;
	}
	public Bid bestBid() {
		return bidSummary.bestBid;
	}
	public List<Bid> bids() {
		return bidSummary.bids;
	}
	/**
	 * Null, a card not held, a card already played or an excluded card fail before the legal-card
	 * filter is asked about the whole game.
	 */
	public boolean canPlay(Card card) {
		if (card == null) return false;
		if ((card.mask & hands[currentPlayerId]) == 0) return false; //Card not in hand
		if ((card.mask & played) != 0) return false; //Card already played
		if ((card.mask & excluded[currentPlayerId]) != 0) return false; //Card can't be played at this round
		int legalCards = bidSummary.regle.legalCards(this);
		if ((card.mask & legalCards) == 0) return false;
		return true;
	}

	//Index of the card in the player hand
	public Card card(int pid, int index) {
		// Index 0 gives the first card Card.iterator yields; an index past the end gives the last
		// card, and an empty hand gives null.
		int h = hand(pid);
		Card ret = null;
		Iterator<Card> hI = Card.iterator(h);
		while (index >= 0 && hI.hasNext()) {
			index--;
			ret = hI.next();
		}
		return ret;
	}
	
	public void clearIndirectCall(int pid) {
		// Setting the whole nibble makes hasIndirectCall false and getIndirectCall NO_TRUMP; any
		// later setIndirectCall OR adds nothing.
		indirectCall = indirectCall | (0xF << (pid * 4));
	}

	@Override
	public Game clone() {
		// Hands are copied first so that the clone owns its hand array.
		return clone(Arrays.copyOf(hands, hands.length));
	}
	
	/**
	 * super.clone is shallow, so rounds, winners and bidSummary stay shared with this game; hands,
	 * excluded and annonces get new copies. The argument must hold at least four entries.
	 */
	public Game clone(int[] hands) {
		cloneCt++;
		try {
			Game clone = (Game) super.clone();
			clone.hands = new int[4];
			System.arraycopy(hands, 0, clone.hands, 0, 4);
			clone.excluded = Arrays.copyOf(excluded, excluded.length);
			clone.copy = true;
			clone.annonces = this.annonces.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public int curTarget02() {
		return target02;
	}
	
	public int currentHand() {
		return hand(currentPlayerId);
	}
	public int currentScore() {
		return currentPlayerId % 2 == 0 ? score02 : score13;
	}
	
	/**
	 * Uses a fresh unseeded Random, so each deal differs.
	 */
	public void dealDeck() {
		dealDeck(new Random());
	}
	
	public void dealDeck(Random random) {
		List<Card> temp = new ArrayList<Card>(Card.all32Cards);
		Collections.shuffle(temp, random);

		// Only hands are reset; played, rounds and scores keep their values.
		hands[3] = hands[2] = hands[1] = hands[0] = 0;
		Iterator<Card> i = temp.listIterator();
		// Cards go round-robin one at a time, so the 32 cards give eight to each seat.
		while (i.hasNext()) {
			hands[0] |= i.next().mask;
			hands[1] |= i.next().mask;
			hands[2] |= i.next().mask;
			hands[3] |= i.next().mask;
		}
	}
	
    @Override
    public boolean equals(Object other) {
		// rounds, winners, indirectCall and copy are not compared, so games that reached the same
		// state by different plays are equal.
		if (this == other) {
			return true;
		}
		if (other == null || Game.class != other.getClass()) {
			return false;
		}

         Game game = (Game) other;
         if (played != game.played) {return false;}
         if (currentRound != game.currentRound) {return false;}
         if (currentRoundScore != game.currentRoundScore) {return false;}
         if (currentPlayerId != game.currentPlayerId) {return false;}
         if (currentFirstPlayerId != game.currentFirstPlayerId) {return false;}
         if (currentWinnerId != game.currentWinnerId) {return false;}
         if (scoreBelote02 != game.scoreBelote02) {return false;}
         if (scoreBelote13 != game.scoreBelote13) {return false;}
         if (score02 != game.score02) {return false;}
         if (score13 != game.score13) {return false;}
         if (bidSummary == null && game.bidSummary != null) {return false;}
         if (bidSummary != null && !bidSummary.equals(game.bidSummary)) return false;
         if (target02 != game.target02) {return false;}
         if (!Arrays.equals(hands, game.hands)) {return false;}
         if (!Arrays.equals(excluded, game.excluded)) {return false;}
         if (annonces.annonces.length != game.annonces.annonces.length) return false;
         // Each seat's announce list is compared as an unordered collection of the same size.
         for (int i=0; i<annonces.annonces.length; i++) {
        	 if (annonces.annonces[i] == null) {
        		 if (game.annonces.annonces[i] != null) return false;
        		 continue;
        	 }
        	 if (game.annonces.annonces[i] == null) return false;
        	 if (annonces.annonces[i].size() != game.annonces.annonces[i].size()) return false;
        	 for (Annonce annonce : annonces.annonces[i]) {
        		 if (!game.annonces.annonces[i].contains(annonce)) return false;
        	 }
         }

        return true;
    }
    
    public int firstPlayerAtRound(int roundGame) {
    	// Trick 0 is led by the initial first player, and each later trick by the previous trick's
    	// winner.
    	if (roundGame == 0) return initialFirstPlayer();
    	return winners[roundGame-1];
    }
    
	public Game fullClone() {
		// Beyond clone, this gives separate winners, bidSummary and rounds rows; the Card objects
		// themselves stay shared.
		Game clone = clone();
	 	clone.winners = Arrays.copyOf(winners, winners.length);
		clone.bidSummary = bidSummary.clone();
		clone.rounds = new Card[8][4]; //[Pli #][Player of roundGame]
		for (int i=0; i<rounds.length; i++) {
			System.arraycopy(rounds[i], 0, clone.rounds[i], 0, 4);
		}
		return clone;
	}
	
    public char getIndirectCall(int pid) {
    	// Returns the suit of the lowest set bit in the seat's nibble; e.g. seat 1 with
    	// indirectCall 0x40 gives nibble 0x4, which is suit id 2.
    	int h = indirectCall >> (pid * 4);
    	if ((h & 0xF) == 0xF) return Game.NO_TRUMP;
    	for (int i=0; i<4; i++) {
    		if ((h & 0x1) == 0x1) return Card.id2suit(i);
    		h >>= 1;
    	}
    	return Game.NO_TRUMP;
    }

    public BidStrategyHook getBidStrategyHook() {
		return bidStrategyHook;
	}

	public int hand(int pid) {
		return hands[pid];
	}

	public boolean hasIndirectCall(int pid) {
    	// True only when the nibble is neither empty nor the all-set cleared value.
    	int h = indirectCall >> (pid * 4);
    	h &= 0xF;
    	if (h == 0 || h == 0xF) return false;
    	return true;
	}

	public boolean hasPlayed(int pid) {
		// Checks whether the turn has moved past pid since the leader. With leader 2 and current
		// player 0, seat 3 has played and seat 1 has not; at a trick's start nobody has.
		return (pid < currentFirstPlayerId) ?
			  currentPlayerId > pid && currentPlayerId < currentFirstPlayerId
			: currentPlayerId > pid || currentPlayerId < currentFirstPlayerId;
	}

	@Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the usual factor of 31.
        int result = Arrays.hashCode(hands);
        result = 31 * result + Arrays.hashCode(excluded);
        result = 31 * result + played;
        result = 31 * result + currentRound;
        result = 31 * result + currentRoundScore;
        result = 31 * result + currentPlayerId;
        result = 31 * result + currentFirstPlayerId;
        result = 31 * result + currentWinnerId;
        result = 31 * result + scoreBelote02;
        result = 31 * result + scoreBelote13;
        result = 31 * result + score02;
        result = 31 * result + score13;
        result = 31 * result + bidSummary.hashCode();
        result = 31 * result + annonces.hashCode();
        result = 31 * result + target02;
        return result;
    }
    
    public int initialFirstPlayer() {
    	return bidSummary.initialFirstPlayer;
    }

	public boolean isCapot(int teamId) {
		// Also true before the team has won any trick.
		if (teamId == 0) {
			return score02 == 0;
		} else {
			return score13 == 0;
		}
	}

	public boolean isFinished() {
		// && binds tighter than ||, so the second case is no contract while at least one bid is
		// registered.
		return currentRound >= 8 || bestBid() == null && bids() != null && !bids().isEmpty();
	}

	public boolean isInMyTeam(int playerId) {
    	// Relative to the seat whose turn it is.
    	return playerId == currentPlayerId || playerId == partner();
    }
	
	/**
	 * This is the seat just before that round's leader: leader 0 gives 3.
	 */
	public int lastPlayer(int round) {
		return (firstPlayerAtRound(round) + 4 - 1) % 4;
	}

	/**
	 * Own hands and rounds, but winners and bidSummary stay shared with this game.
	 */
	public Game middleClone(int[] playerHand) {
		Game clone = clone(playerHand);
		clone.rounds = new Card[8][4]; //[Pli #][Player of roundGame]
		for (int i=0; i<rounds.length; i++) {
			System.arraycopy(rounds[i], 0, clone.rounds[i], 0, 4);
		}
		return clone;
	}

	public int middleGameScore(int teamId) {
		// Announce scores are the values frozen in registerPlay during the second trick, plus
		// belote.
		if (teamId == 0) {
			return score02 + annonces.scoreAnnonce02 + scoreBelote02;
		} else {
			return score13 + annonces.scoreAnnonce13 + scoreBelote13;
		}
	}
	
	public int nextPlayerId(int playerId) {
		return (playerId + 1) % 4;
	}
	
    public int partner() {
    	// Partner of the seat whose turn it is; this throws only if currentPlayerId is outside 0
    	// to 3.
    	switch (currentPlayerId) {
    	case 0: return 2;
    	case 1: return 3;
    	case 2: return 0;
    	case 3: return 1;
    	default: throw new IllegalStateException();
    	}
    }

    public boolean partnerTook() {
    	return bidSummary.firstBidder() == partner();
    }
    
    //0 if we are the roundGame first players, 1 if we are 2nd...
	public int positionAtRound(int round, int playerId) {
		return positionInRound(firstPlayerAtRound(round), playerId);
	}

	public int positionInRound() {
		return positionInRound(currentFirstPlayerId, currentPlayerId);
    }

	public void registerAnnonce(List<Annonce> list) {
		// Replaces any earlier list for the current seat, so the caller must set currentPlayerId
		// first.
		annonces.annonces[currentPlayerId] = list;
	}

	public boolean registerBid(Bid bid) {
		// Only a pass or a bid better than the current best is accepted; anything else throws.
		if (bid.isPass() || bid.isBetterThan(bidSummary.bestBid)) {
	    	bidSummary.bids.add(bid);
	    	
			nextPlayer();
			int pass = 0;
			boolean end = false;
			int it = bidSummary.bids.size() - 1;
			// Counts the passes at the end of the list, including the bid just added.
			while (it >= 0 && bidSummary.bids.get(it).isPass()) {
				pass++;
				it--;
			}
			if (pass == 0) {
				// A non-pass bid becomes the best bid, and a sur-coinche ends the auction at once.
				end = bid.isSurCoinche();
				bidSummary.bestBid = bid;
			} else {					
				// Four passes with no contract end a dead deal; e.g. 80, pass, pass, pass ends
				// with a contract after three.
				end = (bestBid() == null && pass == 4) || (bestBid() != null && pass == 3);
			}
			if (end && bestBid() != null) {
				bidSummary.summarize();
				// Once the auction ends, the first trick's leader, winner and turn all go to the
				// initial first player.
				currentFirstPlayerId = currentWinnerId = currentPlayerId = initialFirstPlayer();
				setTarget();
				
				try {
					checkExcluded(); //Basic excluded control
				} catch (Exception e) {
					// If the hands contradict the exclusions, the exclusions are rebuilt from the
					// bids.
					BidStrategy.markUnavailableCards(bids(), excluded, -1);
				}
				return true;
			}
			return end;
		} else {
			throw new IllegalStateException("There is a better contract already:"+bidSummary.bids+" vs. "+bid);
		}
	}
	
	public void registerPlay(Card card) {
		// Clones skip these checks, so any card is accepted there.
		if (!copy) {
			if (bestBid() == null) {
				throw new IllegalStateException("No bid");
			}
			if (!canPlay(card)) {
				throw new IllegalStateException("Can't play this card: "+card+" in\n"+toString());
			}
		}
		// The first trump queen or king played while no belote has scored: if the other card of
		// the pair is still held, 20 goes to the player's team and every other seat is barred from
		// that card; otherwise this seat is barred from it.
		if (card.suit == trump() && (card.trumpRank == Card.QUEEN_TRUMP || card.trumpRank == Card.KING_TRUMP)) {
			if (scoreBelote02 == 0 && scoreBelote13 == 0) {
				Card partner = Card.getByTrumpRank(trump(), card.trumpRank == Card.QUEEN_TRUMP ? Card.KING_TRUMP : Card.QUEEN_TRUMP);
				if (partner.in(currentHand())) {
					if (team02()) {
						scoreBelote02 = 20;
					} else {
						scoreBelote13 = 20;
					}
					for (int i=0; i<4; i++) {
						if (i != currentPlayerId) {
							excluded[i] = excluded[i] | partner.mask;
						}
					}
				} else {
					excluded[currentPlayerId] = excluded[currentPlayerId] | partner.mask;
				}
			}
		}
		rounds[currentRound][currentPlayerId] = card;
		// XOR removes the card only if its bit is set, which canPlay guarantees except on clones.
		hands[currentPlayerId] ^= card.mask;
		played |= card.mask;
		currentRoundScore += card.value(trump());
		// When the leader plays, currentWinnerId already equals the leader, so the first card of a
		// trick is always winning.
		if (currentWinnerId != currentPlayerId) {
			if (winningCard().isBetterThan(card, trump())) {
				//unchanged
			} else {
				currentWinnerId = currentPlayerId;
			}
		}
		Card otherCard = null;
		Card askedCard = null;
		if (currentPlayerId != currentFirstPlayerId) { //We are starting, no boss/asked card
			// Read after the winner update, so when this card took the lead otherCard is the card
			// itself.
			otherCard = winningCard();
		}
		if (currentPlayerId == currentFirstPlayerId) { //We are starting, no asked
		} else {
			askedCard = askedCard();
		}
		// Checked before the turn passes, so it asks whether the current player's partner holds
		// the trick.
		boolean boss = partner() == currentWinnerId;
		regle().inferFromPlay(currentPlayerId, boss, askedCard, otherCard, card, trump(), excluded);
		// At the first play of the second trick, announces are resolved and the target is
		// recomputed; other plays look for described tierces.
		if (currentRound == 1 && positionInRound() == 0) {
			resolveAnnonce();
		} else {
			annonces.searchDescribedTierce(trump(), currentRound, rounds, currentFirstPlayerId, currentPlayerId, hands, played, excluded, true);
		}
		setIndirectIfAny(card);
		nextPlayer();
		if (currentPlayerId == currentFirstPlayerId) {
			nextRound();
			// After a non-copy trick, the new leader must hold 8 minus currentRound cards, e.g. 7
			// after the first trick.
			if (!copy && Integer.bitCount(hands[currentPlayerId]) != 8-currentRound) {
				throw new IllegalArgumentException("Wrong number of cards: "+toString());
			}
		}

		//We take the "Minimum" score we are assured to get with annonces
		if (currentRound == 1 && positionInRound() == 2) {
			annonces.scoreAnnonce02 = annonces.score(0);
			annonces.scoreAnnonce13 = annonces.score(1);
		}
	}

	public LegalCardFilter regle() {
		return bidSummary.regle;
	}

	public void resolveAnnonce() {
		// Announce scores change here, so exclusions and then the target are redone.
		annonces.resolveAnnonces(initialFirstPlayer(), trump());
		annonces.setExcluded(trump(), initialFirstPlayer(), excluded);
		setTarget();		
	}

	public String saveAsString() {
		StringBuilder sb = new StringBuilder();
		
		// Same text as S_JOUEUR_1, which readFromString searches for.
		sb.append("PREMIER JOUEUR: "). append(initialFirstPlayer()).append("\n");

		sb.append(S_ANNONCES); 
		int playerId = initialFirstPlayer();
		// One parenthesised list per seat, starting at the initial first player, matching the
		// order readFromString expects.
		for (int i=0; i<4; i++) {
			sb.append(" ").append(playerId).append(" : ");
			sb.append("(");
			if (annonces.annonces[playerId] != null) for(Annonce annonce : annonces.annonces[playerId]) {
				sb.append(annonce.saveAsString()); 
			}
			sb.append(")");
			playerId++; playerId %= 4;
		}
		sb.append("\n");

		sb.append(S_ENCHERES);
	    for (Bid bid : bids()) {
	    	sb.append(bid.saveAsString());
	    }
		sb.append("\n");
	    		
		// Written only when some seat still holds cards, and it lists the remaining cards, not the
		// deal.
		if (hand(0) != 0 || hand(1) != 0 || hand(2) != 0 || hand(3) != 0) {
			sb.append(S_MAIN).append('\n');
			for (int i=0; i<4; i++) {
				sb.append(Card.saveAsString(hand(i))).append(" \n");
			}
		}

		sb.append(S_COUPS).append('\n');
		for (int i=0; i<8; i++) {
			for (int j=0; j<4; j++) {
				// An empty slot takes three spaces to keep the three-character stride that
				// readFromString reads.
				if (rounds[i][j] != null) {
					sb.append(rounds[i][j]).append(" ");
				} else {
					sb.append("   ");
				}
			}
			sb.append("(").append(winners[i]).append(")\n");
		}
		
		return sb.toString();
	}

	public int score(int round) {
		// All four slots of the trick must be filled; the 10 bonus applies to the eighth trick.
		int sum = 0;
		for (Card card : rounds[round]) {
			sum+= card.value(trump());
		}
		if (round == 7) {
			sum += 10;
		}
		return sum;
	}
	
	public int scoreBelote(int teamId) {
		return teamId == 0 ? scoreBelote02 : scoreBelote13;
	}
	
	public int scoreRaw(int teamId) {
		// Only values above 1 are rejected; any other value besides 0 returns score13.
		if (teamId > 1) throw new IllegalArgumentException("team should be 0 or 1, team="+teamId);
		return teamId == 0 ? score02 : score13;
	}
	
	public void setBidForTest() {
		setBidForTest('d');
	}
	public void setBidForTest(char trump) {
    	// Each bid carries the seat whose turn it is, since registerBid advances the turn; three
    	// passes end the auction with an 80 contract.
    	registerBid(new Bid(currentPlayerId, 80, trump));
    	registerBid(new Bid(currentPlayerId, null, Bid.SpecialBid.PASS));
    	registerBid(new Bid(currentPlayerId, null, Bid.SpecialBid.PASS));
    	registerBid(new Bid(currentPlayerId, null, Bid.SpecialBid.PASS));
	}
	
	void setIndirectCall(int playerId, int id) {
		// Equivalent to 1 << (playerId * 4 + id), e.g. seat 2 and id 1 give bit 9; earlier bits
		// are kept.
		int mask = 0x1 << (playerId * 4);
		for (int i=1; i<=id; i++) {
			mask = mask << 1;
		}
		indirectCall = indirectCall | mask;
	}

	boolean setIndirectIfAny(Card card) {
		// Only for a seat that is not leading, so askedCard is set.
		if (positionInRound() == 0) {
			return false;
		}
		// A discard outside the led suit and trump below main rank 7 signals the paired suit from
		// indirectSuit.
		if (card.suit != askedCard().suit && card.suit != trump()) {
			if (card.mainRank >= 7) {
				return false;
			}
			if (hasIndirectCall(currentPlayerId)) {
				return false; //Don't over-call
			}
			if (trump() == Game.indirectSuit(card.suit)) {
				return false; //Don't call what we can have with trump!
			}
			// Defending, the call is dropped if the trump nine or jack is already played or held
			// by the partner.
			if (!weTook()) {
				Card nine = Card.getByTrumpRank(trump(), Card.NINE_TRUMP);
				int p = played | hand(partner());
				if (nine.in(p) || Card.getByTrumpRank(trump(), Card.JACK_TRUMP).in(p)) {
					return false;
				}
			} else {

				// Attacking, the paired suit needs a master of main rank 7 or more, found by
				// Card.maxMain in Card.reverse(played), that the partner does not hold.
				Card master = Card.maxMain(Game.indirectSuit(card.suit), Card.reverse(played));
				if (master == null || master.mainRank < 7 || master.in(hand(partner()))) {
					return false;
				}
			}
			setIndirectCall(currentPlayerId, Card.suitId(card.suit));
			return true;
		}
		return false;
	}

	public void setBidStrategyHook(BidStrategyHook bidStrategyHook) {
		this.bidStrategyHook = bidStrategyHook;
	}

    public boolean team02() {
    	// Team of the seat whose turn it is.
    	return currentPlayerId == 0 || currentPlayerId == 2; 
    }
    
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("Round: ").append(currentRound).append(" score02:").append(score02).append(", trump:").append(trump())
			.append(" currentFirstPlayerId=").append(currentFirstPlayerId).append(" currentPlayerId=").append(currentPlayerId).append(" \n");
		// Exceptions in this class embed this text, so it carries the exclusions and the full
		// saved form.
		s.append(BidAnalysis.describeHands(excluded, "excluded"));
		s.append(saveAsString());
		return s.toString();
	}
	
	public char trump() {
		return bidSummary.trump;
	}
	
	public boolean weTook() {
		// firstBidder decides which team owns the contract.
		return isInMyTeam(bidSummary.firstBidder());
    }
	
	public Card winningCard() {
		return rounds[currentRound][currentWinnerId];
	}
	
	public boolean wonAlready() {
		// Team 0-2 needs score02 >= target02, and team 1-3 needs score13 > 162 - target02; with
		// target 82, team 1-3 needs 81. Only trick points count here.
		return team02() ? score02 >= target02 : score13 > 162-target02;
	}
}
