package org.valrenor.belote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Annonce implements Serializable {
	
	static final long serialVersionUID = 975346570901238811L;

	public final int value;
	public final int cards;
	public final Card major;
	public final boolean isCarre;
	
	public volatile boolean described = false;	// Une fois la description publiée on ne la modifiera plus.

	public volatile boolean shown = false;		// Une fois la description affichée, plus modifiable.
	public volatile boolean canceled = false;	// Plus opérationnelle.
	
	/**
	 * Masques des carrés, par rang d'atout (3 à 8).
	 */
	private static final int[] carres = new int[9];
	static {
		for (int r=3; r<=8; r++)
			carres[r] = Card.getByTrumpRank('c', r).mask | Card.getByTrumpRank('d', r).mask | Card.getByTrumpRank('h', r).mask | Card.getByTrumpRank('s', r).mask;
	}
	
	private static Annonce createSuite (int suiteCards, Card major) {
		int value;
		switch (suiteCards) {
		case 3:
			value = 20;
			break;
		case 4:
			value = 50;
			break;
		default:
			value = 100;
			break;
		}
		int cards = major.mask;
		Card nc = major;
		// At most five cards enter the mask, counting down from major. A six-card suite topped at
		// classic rank 8 covers ranks 8 to 4 only.
		for (int i=0; i<Math.min(suiteCards, 5)-1; i++) {
			nc = Card.getByClassicRank(major.suit, nc.classicRank()-1);
			cards |= nc.mask;
		}
		return new Annonce(value, cards, major, false);
	}
	
	private static Annonce createCarre (Card major) {
		int value;
		if (major.trumpRank == 8)
			value = 200;
		else if (major.trumpRank == 7)
			value = 150;
		else
			value = 100;
		int cards = Card.get("c"+major.name).mask | Card.get("d"+major.name).mask | Card.get("h"+major.name).mask | Card.get("s"+major.name).mask;
		return new Annonce(value, cards, major, true);
	}
	
	private Annonce (int value, int cards, Card major, boolean isCarre) {
		this.value = value;
		this.cards = cards;
		this.major = major;
		this.isCarre = isCarre;
	}
	
	// Renvoie null si incomparables
	private static Boolean aGreaterThanB (Card a, Card b) {
		final char[] ranks = new char[] { '7', '8', '9', 'T', 'J', 'Q', 'K', 'A' };
		for (char r : ranks)
			if (r == a.name)
				return r != b.name ? Boolean.FALSE : null;
			else if (r == b.name)
				return Boolean.TRUE;
		return null;
	}
	
	/**
	 * Cherche les carrés puis les suites (hors cartes des carrés) contenus dans la main.
	 * La liste est vidée s'il n'y a aucune annonce ou si toBeat est meilleure de façon certaine.
	 */
	public static List<Annonce> findAnnonce (int handCards, Annonce toBeat) {
		List<Annonce> annonces = new ArrayList<>();
		int carreCards = 0;
		Annonce best = null;
		for (int r=3; r<=8; r++) {
			int mask = carres[r];
			if ((handCards & mask) == mask) {
				Annonce a = createCarre(Card.getByTrumpRank('c', r));
				annonces.add(a);
				carreCards |= a.cards;
				// This ranking ignores trump, so best only serves to decide whether toBeat surely
				// wins.
				if (best == null || Boolean.TRUE.equals(a.isMayBeBetter(best)))
					best = a;
			}
		}
		for (char suit : Card.suits) {
			int suiteSize = 0;
			Card top = null;
			for (int rank=1; rank<=8; rank++) {
				Card card = Card.getByClassicRank(suit, rank);
				// Cards already used by a carré break a run, so no card counts in both a carré and
				// a suite.
				if (card.in(handCards) && !card.in(carreCards)) {
					suiteSize++;
					top = card;
				} else {
					if (suiteSize >= 3) {
						Annonce a = createSuite(suiteSize, top);
						annonces.add(a);
						if (best == null || Boolean.TRUE.equals(a.isMayBeBetter(best)))
							best = a;
					}
					suiteSize = 0;
				}
			}
			// Suite allant jusqu'à la plus haute carte
			if (suiteSize >= 3) {
				Annonce a = createSuite(suiteSize, top);
				annonces.add(a);
				if (best == null || Boolean.TRUE.equals(a.isMayBeBetter(best)))
					best = a;
			}
		}
		// Cleared when nothing was found or when toBeat surely beats the best annonce found.
		if (best == null || toBeat != null && Boolean.TRUE.equals(toBeat.isMayBeBetter(best)))
			annonces.clear();
		return annonces;
	}
	
	/**
	 * Retourne TRUE si cette annonce est meilleure que other, FALSE si elle est moins bonne,
	 * null si on ne peut pas les départager.
	 */
	public Boolean isFullyBetterThan (Annonce other, char trump) {
		// Value decides first. At equal value a carré beats a suite, then the higher classic rank
		// of the major wins, then a trump major.
		if (this.value > other.value)
			return Boolean.TRUE;
		if (this.value < other.value)
			return Boolean.FALSE;
		// Valeur égale
		if (this.isCarre && !other.isCarre)
			return Boolean.TRUE;
		if (!this.isCarre && other.isCarre)
			return Boolean.FALSE;
		// Les deux sont des carrés de même taille ou des suites de même longueur.
		if (this.major.classicRank() > other.major.classicRank())
			return Boolean.TRUE;
		if (this.major.classicRank() < other.major.classicRank())
			return Boolean.FALSE;
		// Au même valeurs. L'emporte celle donc la major est atout.
		if (this.major.suit == trump)
			return Boolean.TRUE;
		if (other.major.suit == trump)
			return Boolean.FALSE;
		// Majors non atout et de même classement. Ne peut pas comparer.
		return null;
	}
	
	public static class FullyBetterComparator implements Comparator<Annonce> {
		private char trump;
		public FullyBetterComparator (char trump) {
			this.trump = trump;
		}
		@Override
		public int compare (Annonce a, Annonce b) {
			Boolean bool = a.isFullyBetterThan(b, trump);
			return Boolean.TRUE.equals(bool) ? 1 : Boolean.FALSE.equals(bool) ? -1 : 0;
		}
	}
	
	public static Annonce findFullyBest (char trump, List<Annonce> annonces) {
		if (annonces==null || annonces.isEmpty())
			return null;
		if (annonces.size() == 1)
			return annonces.get(0);
		// Incomparable annonces compare as 0, and Collections.max keeps the earlier of tied
		// elements, so list order decides among them.
		return Collections.max(annonces, new Annonce.FullyBetterComparator(trump));
	}

	/**
	 * Renvoie true si l'annonce a est meilleure, de façon certaine et quelque soit la couleur atout, que l'annonce b.
	 */
	public Boolean isMayBeBetter (Annonce other) {
		if (this.isCarre && !other.isCarre)
			return Boolean.TRUE;
		if (!this.isCarre && other.isCarre)
			return Boolean.FALSE;
		// Les deux sont des carrés ou deux suites.
		if (this.isCarre)
			return null;
		// Suites of five or more cards share the value 100 and come out as null.
		if (this.value > other.value)
			return Boolean.TRUE;
		if (this.value < other.value)
			return Boolean.FALSE;
		// Les deux ont la même longueur donc ne dépend que de la couleur atout.
		return null;
	}

	public static Annonce findMayBeBest (List<Annonce> annonces) {
		if (annonces==null || annonces.isEmpty())
			return null;
		if (annonces.size() == 1)
			return annonces.get(0);
		return Collections.max(annonces, annonceComparator);
	}
	
	private static Comparator<Annonce> annonceComparator = new Comparator<Annonce>() {
		
		@Override
		public int compare (Annonce o1, Annonce o2) {
			Boolean bool = o1.isMayBeBetter(o2);
			return Boolean.TRUE.equals(bool) ? 1 : Boolean.FALSE.equals(bool) ? -1 : 0;
		}
	};

	public static Annonce load (String annonceString, int offset) {
		// Expects offset on the opening parenthesis, the card's two-character name right after it,
		// the size digit at offset+4 and the three flag letters from offset+6, as saveAsString
		// writes them.
		Card card = Card.get(annonceString.substring(offset+1, offset+3));
		boolean isCarre = false;
		int size = 0;
		char c = annonceString.charAt(offset+4);
		switch (c) {
		case '4':
			isCarre = true;
			break;
		case '2':
			size = 3;
			break;
		case '5':
			size = 4;
			break;
		case '1':
			size = 5;
			break;
		}
		Annonce annonce = isCarre ? createCarre(card) : createSuite(size, card);
		offset += 6;
		annonce.described = annonceString.charAt(offset++) == 'D';
		annonce.shown = annonceString.charAt(offset++) == 'S';
		annonce.canceled = annonceString.charAt(offset++) == 'C';
		return annonce;
	}
	
	/**
	 * Toutes les annonces sont désactivées dans la liste passée en paramètre.
	 */
	public static void markCanceled (List<Annonce> annonces) {
		if (annonces == null)
			return;
		for (Annonce a : annonces)
			a.canceled = true;
	}

	/**
	 * Toutes les annonces sont marquées comme montrées dans la liste passée en paramètre.
	 */
	public static void markShown (List<Annonce> annonces) {
		if (annonces == null)
			return;
		for (Annonce a : annonces)
			a.shown = true;
	}

	public static List<Annonce> readFromString (String s, int offset) {
		offset = s.indexOf("(", offset)+1;
		List<Annonce> annonces = new ArrayList<>();
		// The whole list is wrapped in its own parentheses, so "()" yields an empty list. Each
		// pass resumes just after the closing parenthesis of the annonce it read.
		while (s.charAt(offset) != ')') {
			annonces.add(load(s, offset));
			offset = s.indexOf(")", offset)+1;
		}
		return annonces;
	}

	
	/**
	 * @return	Retourne l'équipe (seat % 2) qui remporte les annonces, ou null si c'est indécis.
	 */
	public static Integer winnerFirstRound (List<Annonce>[] annonces) {
		Annonce winnerAnnonce = null;
		int winnerTeam = -1;
		Annonce ambiguousAnnonce = null;
		// annonces needs at least four entries, and null entries are skipped.
		for (int playerSeat=0; playerSeat<4; playerSeat++) {
			if (annonces[playerSeat] == null)
				continue;
			for (Annonce a : annonces[playerSeat]) {
				// The first annonce always becomes the winner. A strictly better one resets any
				// ambiguity, and a tie only counts when it comes from the other team.
				Boolean isMayBeBetter = winnerAnnonce == null ? Boolean.TRUE : a.isMayBeBetter(winnerAnnonce);
				if (Boolean.TRUE.equals(isMayBeBetter)) {
					winnerTeam = playerSeat%2;
					winnerAnnonce = a;
					ambiguousAnnonce = null;
				}
				if (isMayBeBetter == null && winnerTeam != (playerSeat%2))
					ambiguousAnnonce = a;
			}
		}
		// Il y a gagnant quand aucune annonce adverse ne peut être départagée de la meilleure.
		return ambiguousAnnonce==null && winnerAnnonce!=null ? winnerTeam : null;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj==null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Annonce other = (Annonce)obj;
		// The mutable flags take part in equals and hashCode, so an annonce must not change its
		// flags while it is held in a hash-based collection.
		if (value != other.value)
			return false;
		if (cards != other.cards)
			return false;
		if (isCarre != other.isCarre)
			return false;
		if (described != other.described)
			return false;
		if (shown != other.shown)
			return false;
		if (canceled != other.canceled)
			return false;
		if (!major.equals(other.major))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = value;
		result = prime * result + cards;
		result = prime * result + major.hashCode();
		result = prime * result + (isCarre?1:0);
		result = prime * result + (described?1:0);
		result = prime * result + (shown?1:0);
		result = prime * result + (canceled?1:0);
		return result;
	}
	
	public String saveAsString() {
		// Only the first digit of the value is written, so 20, 50 and 100 give '2', '5' and '1',
		// and a carré always gives '4'. Load maps these back to 3, 4 and 5 cards, so a longer
		// suite reloads as five cards, still worth 100.
		String s = major+" "+(isCarre?'4':Integer.toString(value).charAt(0))+" ";
		s += (described ? "D" : "d");
		s += (shown ? "S" : "s");
		s += (canceled ? "C" : "c");
		return "("+s+")";
	}
}
