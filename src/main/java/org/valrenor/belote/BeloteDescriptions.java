/*
 * Turns the state of a Belote/coinche game into French display text: announcements, bids,
 * contract, cards, seats, avatars and score labels. The static methods read Annonce, Bid, Card and
 * Game fields and share small helpers that turn a rank into words; describeBestBid builds on
 * describePlayer and describeContract. describeAnnonces and describeKnownAnnonces walk the four
 * seats starting from the game's initial first player. No state is kept between calls, and an
 * unexpected card rank or seat number throws IllegalStateException.
 */
package org.valrenor.belote;

import org.valrenor.belote.player.AbstractPlayer;
import org.valrenor.belote.player.CompositeStrategy;
import org.valrenor.belote.player.RandomPlayer;
import org.valrenor.belote.player.ReinforcedPlayer;

public class BeloteDescriptions {


	/**
	 * A Carré gives "Carré " plus the plural rank and no suit. Any other annonce takes its word
	 * from value (20 Tierce, 50 Cinquante, any other value Cent), then a rank phrase, then the
	 * suit. Only mainRank 3 to 8 is handled here, so ranks 1 and 2 throw. For example, value 50
	 * with a king as major gives "Cinquante au roi de " followed by the suit symbol.
	 */
	public static String describeAnnonce(Annonce theAnnonce) {
		String name = null;
		String valueName;
		if (theAnnonce.isCarre) {
			valueName = "Carré ";
			switch (theAnnonce.major.mainRank) {
			case 3:
				name = valueName + "de neufs";
				break;
			case 4:
				name = valueName + "de valets";
				break;
			case 5:
				name = valueName + "de dames";
				break;
			case 6:
				name = valueName + "de rois";
				break;
			case 7:
				name = valueName + "de dix";
				break;
			case 8:
				name = valueName + "d'as";
				break;
			default:
				throw new IllegalStateException();
			}
		} else {
			switch (theAnnonce.value) {
			case 20:
				valueName = "Tierce";
				break;
			case 50:
				valueName = "Cinquante";
				break;
			default:
				valueName = "Cent";
			}
			String suitName = " de " + Card.niceChar(theAnnonce.major.suit);
			switch (theAnnonce.major.mainRank) {
			case 3:
				name = valueName + " au neuf";
				break;
			case 4:
				name = valueName + " au valet";
				break;
			case 5:
				name = valueName + " à la dame";
				break;
			case 6:
				name = valueName + " au roi";
				break;
			case 7:
				name = valueName + " au dix";
				break;
			case 8:
				name = valueName + " à l'as";
				break;
			default:
				throw new IllegalStateException();
			}
			// the suit comes after the rank: "Tierce au roi de ..."
			name = name + suitName;
		}
		return name;
	}


	/**
	 * Pass, coinche and surcoinche are tested first, so only a plain bid reaches the last branch.
	 * A capot bid gives "Capot à " plus the trump symbol; any other bid gives its amount directly
	 * followed by the trump symbol.
	 */
	public static String describeBid(Bid bid) {
		if (bid.isPass())
			return "Je passe";
		else if (bid.isCoinche())
			return "Je coinche!";
		else if (bid.isSurCoinche())
			return "Je surcoinche!";
		else
			return (bid.isCapot() ? "Capot à " : "" + bid.amount) + Card.niceChar(bid.getTrump());
			
	}


	/**
	 * A capot contract is shown as an emoji instead of its amount. A coinche adds one explosion
	 * emoji and a surcoinche adds two. This reads game.bestBid() without a null check;
	 * describeBestBid performs that check before calling it.
	 */
	public static String describeContract(Game game) {
		String result = (game.bestBid().getRealBid().isCapot() ? "🎄" : (game.bestBid().getAmount() + " ")) + Card.niceChar(game.trump());
		result += game.bestBid().isCoinche() ? " 💥" : game.bestBid().isSurCoinche() ? " 💥💥" : "";
		return result;
	}
	
	
	/**
	 * Writes one line per bid in bid order, each ending with a newline. With no bids yet, it only
	 * names the starting player, with no trailing newline.
	 */
	public static String describeBids(Game game) {
		StringBuilder builder = new StringBuilder();
		if (game.bids().isEmpty()) {
			builder.append(describePlayer(game.initialFirstPlayer()));
			builder.append(" commence");
		} else {
			for (int i = 0; i < game.bids().size(); i++) {
				Bid bid = game.bids().get(i);
				builder.append(describePlayer(bid.playerId));
				if (bid.isPass()) {
					// consecutive passes (up to 4) are grouped on one line
					int passCount = 1;
					// Looks ahead at most three bids and stops at the end of the list or at the
					// first bid that is not a pass, so at most four passes share one line.
					if (game.bids().size() > i+1 && game.bids().get(i+1).isPass()) {
						passCount++;
						if (game.bids().size() > i+2 && game.bids().get(i+2).isPass()) {
							passCount++;
							if (game.bids().size() > i+3 && game.bids().get(i+3).isPass()) {
								passCount++;
							}
						}
					}
					if (passCount==1)
						builder.append(" passe");
					else {
						if (passCount==2)
							builder.append(" et ");
						else {
							builder.append(", ");
							if (passCount==3)
								builder.append(describePlayer(game.bids().get(i+1).playerId)).append(" et ");
							else {
								builder.append(describePlayer(game.bids().get(i+1).playerId)).append(", ").append(describePlayer(game.bids().get(i+2).playerId)).append(" et ");
							}
						}
						// For example, passes by Est, Nord and Ouest (passCount 3) read "Est, Nord
						// et Ouest passent", each name with its arrow.
						builder.append(describePlayer(game.bids().get(i+passCount-1).playerId)).append(" passent");
					}
					// Skips the passes already written, so the loop's own increment lands on the
					// first bid not yet shown.
					i += passCount-1;
				}
				else if (bid.isSurCoinche())
					builder.append(" surcoinche!");
				else if (! bid.isCoinche())
					builder.append(bid.isCapot() ? " capot " : (" " + bid.amount + " ")).append(Card.niceChar(bid.getTrump()));
				else
					builder.append(" coinche!");
				builder.append('\n');
			}
		}
		return builder.toString();
	}


	/**
	 * mainRank 1 to 8 maps to 7, 8, 9, valet, dame, roi, dix and as. Any other value throws, with
	 * the card's text as the message.
	 */
	public static String describeCard(Card card) {
		String result;
		switch (card.mainRank) {
		case 8:
			result = "as";
			break;
		case 7:
			result = "dix";
			break;
		case 3:
			result = "9";
			break;
		case 5:
			result = "dame";
			break;
		case 2:
			result = "8";
			break;
		case 6:
			result = "roi";
			break;
		case 1:
			result = "7";
			break;
		case 4:
			result = "valet";
			break;
		default:
			throw new IllegalStateException(card + "");
		}
		
		return result + " de " + Card.niceChar(card.suit);
	}


	/**
	 * Gives the plural form used after "Carré ". Ranks 1 to 3 reuse card.name.
	 */
	private static String describeRankOf(Card card) {
		switch (card.mainRank) {
		case 1:
		case 2:
		case 3:
			return "de " + card.name;
		case 4:
			return "de valets";
		case 5:
			return "de dames";
		case 6:
			return "de rois";
		case 7:
			return "de 10";
		case 8:
			return "d'as";
		default:
			throw new IllegalStateException();
		}
	}

	public static String describeGameSet(GameSet gameSet, ContractScore score) {
		return ScoreComments.comment(gameSet, score);
	}

	
	public interface AvatarFilter {

		/**
		 * @param avatar
		 * @return true if the given avatar character is accepted
		 */
		boolean ok(String avatar);
		
	}
	
	/**
	 * @param theFilter when {@code theFilter == null}, the first character is returned
	 * @param theCharacters
	 * @return the first accepted character, or "o" if none is accepted
	 */
	private static String firstAccepted(AvatarFilter theFilter, String[] theCharacters) {
		// The filter is asked in array order, so earlier entries win. An empty array also falls
		// through to "o".
		for (String character : theCharacters) {
			if (theFilter == null || theFilter.ok(character))
				return character;
		}
		return "o";
	}


	/**
	 * The gender suffix depends on value, not on kind: only value 20 gets the feminine
	 * "inférieure".
	 */
	public static String annonceKind(Annonce annonce, boolean useGender) {
		String kind;
		if (annonce.isCarre)
			kind = "Carré";
		else {
			switch (annonce.value) {
			case 20:
				kind = "Tierce";
				break;
			case 50:
				kind = "Cinquante";
				break;
			default:
				kind = "Cent";
			}
		}
		if (useGender)
			kind = kind + (annonce.value == 20 ? " inférieure" : " inférieur");
		return kind;
	}


	public static String describeAnnonces(Game game) {
		StringBuilder builder = new StringBuilder();
		// j starts at the initial first player and wraps modulo 4, so each seat is visited once;
		// for example, a start of 2 gives 2, 3, 0, 1.
		for (int i = 0, j = game.initialFirstPlayer(); i < 4; i++, j++, j %= 4) {
			builder.append(describePlayer(j));
			builder.append("\n");
			// A null list and an empty list both print "Pas d'annonce".
			if (game.annonces.annonces[j] == null || game.annonces.annonces[j].isEmpty())
				builder.append("\tPas d'annonce\n\n");
			else {
				for (Annonce annonce : game.annonces.annonces[j]) {
					// The shown flag takes priority over described; an annonce with neither flag
					// is listed as "Battue".
					if (annonce.shown)
						builder.append("\tMontrée: ");
					else if (annonce.described)
						builder.append("\tMentionnée, mais pas montrée: ");
					else
						builder.append("\tBattue: ");
					builder.append(BeloteDescriptions.describeAnnonce(annonce));
					builder.append("\n");
				}
				builder.append("\n");
			}
		}
		return builder.toString();
	}


	public static String describeKnownAnnonces(Game game) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0, j = game.initialFirstPlayer(); i < 4; i++, j++, j %= 4) {
			builder.append(describePlayer(j));
			builder.append("\n");
			// During round 0, seats other than 0 that have not played yet are marked as not
			// announced. Seat 0's annonces are always listed.
			if ((game.currentRound == 0) && ! game.hasPlayed(j) && (j != 0)) {
				builder.append("\tPas encore annoncé\n\n");
			}
			else if (game.annonces.annonces[j] == null || game.annonces.annonces[j].isEmpty())
				builder.append("\tPas d'annonce\n\n");
			else {
				for (Annonce annonce : game.annonces.annonces[j]) {
					// In round 0, or in round 1 while the current player is also the leader, only
					// the kind is revealed. Later, shown annonces get the full text, and described
					// ones get rank and trump status without the suit.
					if (game.currentRound == 0 || (game.currentRound==1 && game.currentFirstPlayerId==game.currentPlayerId)) {
						builder.append("\tAnnoncée: ");
						builder.append(annonceKind(annonce, false));
					}
					else if (annonce.shown) {
						builder.append("\tMontrée: ");
						builder.append(BeloteDescriptions.describeAnnonce(annonce));
					}
					else if (annonce.described) {
						builder.append("\tMentionnée, mais pas montrée: ");
						builder.append(describeAnnonceWithTrump(game.trump(), annonce, false));
					}
					else {
						builder.append("\tBattue: ");
						builder.append(annonceKind(annonce, false));
					}
					builder.append("\n");
				}
				builder.append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * Passes are skipped. A plain bid names getBidderId, while coinche and surcoinche lines name
	 * playerId.
	 */
	public static String describeBidActions(Game game) {
		StringBuilder builder = new StringBuilder();
		for (Bid bid : game.bids()) {
			if (bid.isPass())
				continue;
			if (!bid.isCoinche() && !bid.isSurCoinche()) {
				builder.append(describePlayer(bid.getBidderId()));
				builder.append(" ");
				if (bid.isCapot())
					builder.append("capot ");
				else
					builder.append(bid.getAmount());
				builder.append(Card.niceChar(bid.getTrump()));
				builder.append("\n");
			}
			if (bid.isCoinche()) {
				builder.append(describePlayer(bid.playerId));
				builder.append(" coinche!\n");
			}
			if (bid.isSurCoinche()) {
				builder.append(describePlayer(bid.playerId));
				builder.append(" surcoinche!\n");
			}
		}
		return builder.toString();
	}


	/**
	 * Seats 0 to 3 map to Sud, Est, Nord and Ouest, each prefixed with AbstractPlayer's arrow; any
	 * other number throws.
	 */
	public static String describePlayer(int playerId) {
		switch (playerId) {
		case 0:
			return AbstractPlayer.directionArrow(0) + " Sud";
		case 1:
			return AbstractPlayer.directionArrow(1) + " Est";
		case 2:
			return AbstractPlayer.directionArrow(2) + " Nord";
		case 3:
			return AbstractPlayer.directionArrow(3) + " Ouest";
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * The instanceof tests run in order, so a player matching several types gets the first
	 * matching text.
	 */
	public static String describePlayerStyle(AbstractPlayer player) {
		if (player instanceof RandomPlayer)
			return "Ce joueur joue a peu près n'importe comment. Il connaît les règles mais n'en attendez pas plus. A éviter comme partenaire, sauf si vous aimez les challenges.";
		else if (player instanceof ReinforcedPlayer)
			return "Ce joueur est issu des dernières recherches en Deep Learning™ et a pratiqué de longues heures le Reinforcement Learning© en jouant des millions de parties contre lui-même. Le résultat vous rassurera quant aux capacités des machines à prendre le pouvoir. Ou, si vous êtes de nature pessimiste, vous inquiètera sur ce qu'elles en feront quand elles l'auront obtenu.";
		else if (player instanceof CompositeStrategy)
			return "Ce joueur applique plusieurs approches différentes en fonction des circonstances (et surtout des cartes qu'il connaît).";
		else
			return "Ce joueur m'est inconnu!";
	}


	/**
	 * Random and reinforced players get the first emoji their filter accepts, or "o" if none is
	 * accepted. A CompositeStrategy always gets the same emoji, and any other player gets "?".
	 */
	public static String playerAvatar(AbstractPlayer player, AvatarFilter filter) {
		String[] randomCharacters = {"🤡", "🦃", "🐵"};
		String[] reinforcedCharacters = {"🤖", "💻", "🖥️"};
		if (player instanceof RandomPlayer)
			return firstAccepted(filter, randomCharacters);
		else if (player instanceof ReinforcedPlayer)
			return firstAccepted(filter, reinforcedCharacters);
		else if (player instanceof CompositeStrategy)
			return "👾";
		else
			return "?";
	}

	/**
	 * Prefixes the value with a vertical arrow for positions 0 and 2,
	 * a horizontal one otherwise.
	 */
	public static String formatPlayerArrow(int playerId, int relativePosition) {
	    return ((relativePosition == 0 || relativePosition == 2) ? "↕" : "↔") + playerId;
	}

	/**
	 * Format the middle-of-game score of the team of the given position.
	 */
	public static String formatMiddleScore(Game game, int relativePosition) {
	    // Returns an empty string while there is no game or no trump has been set.
	    if (game == null || game.trump()==Game.NO_TRUMP) {
	        return "";
	    }
	    // Positions 0 and 2 read team 0 and the others team 1; for example, position 3 gives "↔"
	    // followed by middleGameScore(1).
	    int i = (relativePosition == 0 || relativePosition == 2) ? 0 : 1;
	    return ((relativePosition == 0 || relativePosition == 2) ? "↕" : "↔")
	            + game.middleGameScore(i);
	}


	/**
	 * Gives the singular rank word used after "hauteur".
	 */
	private static String rankName(Card card) {
		switch (card.mainRank) {
		case 1:
		case 2:
		case 3:
			return "" + card.name;
		case 4:
			return "valet";
		case 5:
			return "dame";
		case 6:
			return "roi";
		case 7:
			return "10";
		case 8:
			return "as";
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Gives the singular phrase with its article, used by the multiline form.
	 */
	private static String rankPhrase(Card card) {
		switch (card.mainRank) {
		case 1:
		case 2:
		case 3:
			return "au " + card.name;
		case 4:
			return "au valet";
		case 5:
			return "à la dame";
		case 6:
			return "au roi";
		case 7:
			return "au 10";
		case 8:
			return "à l'as";
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Unlike describeAnnonce, this names no suit and only says whether the major card's suit
	 * equals trump. For example, value 20 with an ace of trump as major gives "Tierce hauteur as à
	 * l'atout", and with useGender ", inférieure" is added.
	 */
	public static String describeAnnonceWithTrump(char trump, Annonce theAnnonce, boolean useGender) {
		String result = "";
		if (theAnnonce.isCarre) {
			String valueName = "Carré ";
			result = valueName + describeRankOf(theAnnonce.major);
		} else {
			String valueName;
			switch (theAnnonce.value) {
			case 20:
				valueName = "Tierce";
				break;
			case 50:
				valueName = "Cinquante";
				break;
			default:
				valueName = "Cent";
			}
			result = valueName + " hauteur " + rankName(theAnnonce.major) + (theAnnonce.major.suit == trump ? " à l'atout" : ", non atout");
		}
		return useGender ? result + (theAnnonce.value == 20 ? ", inférieure" : ", inférieur") : result;
	}

	
	/**
	 * Same content as describeAnnonceWithTrump, but with a rank phrase such as "au roi", and the
	 * trump status moved to a new line indented by three spaces.
	 */
	public static String describeAnnonceMultiline(char trump, Annonce theAnnonce, boolean useGender) {
		String result = "";
		if (theAnnonce.isCarre) {
			String valueName = "Carré ";
			result = valueName + describeRankOf(theAnnonce.major);
		} else {
			String valueName;
			switch (theAnnonce.value) {
			case 20:
				valueName = "Tierce";
				break;
			case 50:
				valueName = "Cinquante";
				break;
			default:
				valueName = "Cent";
			}
			result = valueName + " " + rankPhrase(theAnnonce.major) + (theAnnonce.major.suit == trump ? ",\n   à l'atout" : ",\n   non atout");
		}
		return useGender ? result + (theAnnonce.value == 20 ? ", inférieure" : ", inférieur") : result;
	}


	/**
	 * Returns an empty string when there is no game, no best bid or no trump; otherwise gives the
	 * real bidder's seat followed by the contract.
	 */
	public static String describeBestBid(Game game) {
		String message;
		if (game == null || game.bestBid() == null || game.trump() == Game.NO_TRUMP)
			return "";
		else {
			message = describePlayer(game.bestBid().getRealBid().getBidderId()) + " ";
			message += describeContract(game);
			return message;
		}
	}
}
