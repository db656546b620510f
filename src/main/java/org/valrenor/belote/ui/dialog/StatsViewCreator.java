/*
 * Builds a card-game statistics table inside a vertical LinearLayout, entirely out of text views.
 * addStats walks a fixed sequence of sections. Each section has a bold title row from addLine,
 * usually a smaller explanation from addInfo, then one row per GameSetStat entry: a caption from
 * addDesc followed by value cells from addCell. Every helper appends to the container at once, so
 * the order of calls is the on-screen order. Column widths are sevenths of the width passed in,
 * which keeps cells aligned across all rows.
 */
package org.valrenor.belote.ui.dialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import org.valrenor.belote.GameSetStat;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.SingleLineTextView;

/**
 * Holds only static helpers and keeps no fields, so separate calls share no state.
 */
public class StatsViewCreator {

	/**
	 * Appends every statistics row to ll in display order. captions must have at least
	 * stats.length entries. Per-seat arrays are read at indexes 0 to 3, and team arrays at 0 and
	 * 1.
	 */
	static void addStats(final LinearLayout ll, GameSetStat[] stats, String[] captions, int w) {
		// The column unit is w divided by 7, truncated, and the caption column takes two units.
		// For w=700, wc is 100 and wfc is 200, so a four-value row is 600 px wide. For w=703 the
		// same widths result and the 3 px remainder is lost.
		int wc = w/7;
		int wfc = wc*2;
		LinearLayout hl;
		String name;
		GameSetStat stat;
		// createHorizontalLayout has already attached the row to ll, so hl is reused only to add
		// views into the newest row.
		hl = createHorizontalLayout(ll);
		addLine(hl, "Parties jouées");
		for (int i=0;i<stats.length;i++)
			if (i<1) {
				stat = stats[i];
				name = captions[i];
				hl = createHorizontalLayout(ll);
				addDesc(hl, name, wfc);
				addCell(hl, "", wc);
				addCell(hl, "", wc);
				addCell(hl, "" + (stat.wonFullGame[0] + stat.wonFullGame[1]), wc);
				addCell(hl, "", wc);
			}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Nombre de donnes distribuées");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "", wc);
			addCell(hl, "", wc);
			addCell(hl, "" + stat.singleGameCount, wc);
			addCell(hl, "", wc);
		}
		hl = createHorizontalLayout(ll);
		// Each metric section gets one row per stats entry, so rows are grouped by metric rather
		// than by entry.
		addLine(hl, "Dont donnes sans aucune enchère");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "", wc);
			addCell(hl, "", wc);
			addCell(hl, "" + stat.noBidderCount, wc);
			addCell(hl, "", wc);
		}
		hl = createHorizontalLayout(ll);
		// A row holding only a blank caption acts as a vertical spacer before the team header.
		addDesc(hl, "", wfc);
		hl = createHorizontalLayout(ll);
		addDesc(hl, "", wfc);
		// "Nous" and "Eux" sit in the first and third value cells, with an empty cell between
		// them. This lines them up with the team-0 and team-1 values written below.
		addCell(hl, "Nous", wc);
		addCell(hl, "", wc);
		addCell(hl, "Eux", wc);
		hl = createHorizontalLayout(ll);
		addLine(hl, "Parties gagnées");
		// The loop stops at stats.length-1, so the last entry gets no row in this section. With a
		// single entry, only the title appears.
		for (int i=0;i<stats.length-1;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.wonFullGame[0], wc);
			addCell(hl, "", wc);
			addCell(hl, "" + stat.wonFullGame[1], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Donnes gagnées");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.wonSingleGame[0], wc);
			addCell(hl, "", wc);
			addCell(hl, "" + stat.wonSingleGame[1], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Points finaux");
		// addInfo adds straight to ll, so the explanation lands below the title row just created
		// and above the per-entry rows.
		addInfo(ll, "Moyenne des points obtenus par donne, annonces et belotes comprises");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			// Averages divide by deals where someone bid, meaning dealt deals minus deals with no
			// bid. When that is zero, the cell is left empty so no integer division by zero
			// happens.
			int playedGames = stat.singleGameCount - stat.noBidderCount;
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// The conditional mixes a String and an int, and the concatenation turns either result
			// into text. The division truncates: 1620 points over 12 played deals shows 135.
			addCell(hl, "" + (playedGames == 0 ? "" : stat.singleGamePoints[0]/playedGames), wc);
			addCell(hl, "", wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.singleGamePoints[1]/playedGames), wc);
		}
		hl = createHorizontalLayout(ll);
		addDesc(hl, "", wfc);
		hl = createHorizontalLayout(ll);
		addDesc(hl, "", wfc);
		// The S, E, N, O header cells follow seat indexes 0 to 3, which is the order the per-seat
		// arrays are read below.
		addCell(hl, "S", wc);
		addCell(hl, "E", wc);
		addCell(hl, "N", wc);
		addCell(hl, "O", wc);
		hl = createHorizontalLayout(ll);
		addLine(hl, "Taux d'enchère");
		addInfo(ll, "Pourcentage de donnes distribuées où le joueur a enchéri, qu'il gagne ou non");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// This divisor is every dealt deal, including those with no bid, unlike the later
			// sections. Multiplying by 100 before dividing keeps precision: 3 bids in 7 deals
			// gives 300/7 = 42%, whereas dividing first would give 0.
			addCell(hl, "" + (stat.singleGameCount == 0 ? "" : stat.bidder[0]*100/stat.singleGameCount+"%"), wc);
			addCell(hl, "" + (stat.singleGameCount == 0 ? "" : stat.bidder[1]*100/stat.singleGameCount+"%"), wc);
			addCell(hl, "" + (stat.singleGameCount == 0 ? "" : stat.bidder[2]*100/stat.singleGameCount+"%"), wc);
			addCell(hl, "" + (stat.singleGameCount == 0 ? "" : stat.bidder[3]*100/stat.singleGameCount+"%"), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Enchérisseur final");
		addInfo(ll, "Pourcentage de donnes jouées où le joueur emporte l'enchère finale");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			int playedGames = stat.singleGameCount - stat.noBidderCount;
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// Here the divisor is deals that had a bidder. With 4 final bids out of 10 played
			// deals, the cell shows 40%.
			addCell(hl, "" + (playedGames == 0 ? "" : stat.finalBidder[0]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.finalBidder[1]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.finalBidder[2]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.finalBidder[3]*100/playedGames+"%"), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Enchérie et gagne");
		addInfo(ll, "Gagne les enchères et la donne");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			int playedGames = stat.singleGameCount - stat.noBidderCount;
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.successfulBidder[0]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.successfulBidder[1]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.successfulBidder[2]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.successfulBidder[3]*100/playedGames+"%"), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Enchérie et perd");
		addInfo(ll, "Gagne les enchères mais perd la donne");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			int playedGames = stat.singleGameCount - stat.noBidderCount;
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.bidAndMiss[0]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.bidAndMiss[1]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.bidAndMiss[2]*100/playedGames+"%"), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.bidAndMiss[3]*100/playedGames+"%"), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Montant enchères");
		addInfo(ll, "Montant moyen de l'enchère finale du joueur --quand le joueur est l'enchérisseur final");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// Each seat is divided by its own count of final bids, so a seat that never won the
			// auction shows an empty cell. For example, bids totalling 450 over 5 wins shows 90.
			addCell(hl, "" + (stat.finalBidder[0] == 0 ? "" : stat.bids[0]/stat.finalBidder[0]), wc);
			addCell(hl, "" + (stat.finalBidder[1] == 0 ? "" : stat.bids[1]/stat.finalBidder[1]), wc);
			addCell(hl, "" + (stat.finalBidder[2] == 0 ? "" : stat.bids[2]/stat.finalBidder[2]), wc);
			addCell(hl, "" + (stat.finalBidder[3] == 0 ? "" : stat.bids[3]/stat.finalBidder[3]), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Points gagnés en jeu");
		addInfo(ll, "Montant moyen des points gagnés dans les donnes, sans les annonces et les belotes");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			int playedGames = stat.singleGameCount - stat.noBidderCount;
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// Uses the same played-deal divisor as the other averages, applied per seat.
			addCell(hl, "" + (playedGames == 0 ? "" : stat.inGamePoints[0]/playedGames), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.inGamePoints[1]/playedGames), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.inGamePoints[2]/playedGames), wc);
			addCell(hl, "" + (playedGames == 0 ? "" : stat.inGamePoints[3]/playedGames), wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Coinches");
		addInfo(ll, "Nombre de coinches effectuées");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			// Counts such as this are shown raw, with no division, so no zero guard is needed.
			addCell(hl, "" + stat.coinches[0], wc);
			addCell(hl, "" + stat.coinches[1], wc);
			addCell(hl, "" + stat.coinches[2], wc);
			addCell(hl, "" + stat.coinches[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Surcoinches");
		addInfo(ll, "Nombre de surcoinches effectuées");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.surcoinches[0], wc);
			addCell(hl, "" + stat.surcoinches[1], wc);
			addCell(hl, "" + stat.surcoinches[2], wc);
			addCell(hl, "" + stat.surcoinches[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Surcoinche: sûr du partenaire");
		addInfo(ll, "Nombre de surcoinches effectuées alors que le partenaire était l'enchérisseur initial");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.inMyPartnerITrust[0], wc);
			addCell(hl, "" + stat.inMyPartnerITrust[1], wc);
			addCell(hl, "" + stat.inMyPartnerITrust[2], wc);
			addCell(hl, "" + stat.inMyPartnerITrust[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Surcoinche: confiance en soi");
		addInfo(ll, "Nombre de surcoinches effectuées quand on était l'enchérisseur initial");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.iAmConfident[0], wc);
			addCell(hl, "" + stat.iAmConfident[1], wc);
			addCell(hl, "" + stat.iAmConfident[2], wc);
			addCell(hl, "" + stat.iAmConfident[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Coinché mais gagne");
		addInfo(ll, "Nombre de donnes gagnées bien que coinchées par l'adversaire");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.coinchesAndWin[0], wc);
			addCell(hl, "" + stat.coinchesAndWin[1], wc);
			addCell(hl, "" + stat.coinchesAndWin[2], wc);
			addCell(hl, "" + stat.coinchesAndWin[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Surcoinche et gagne");
		addInfo(ll, "Nombre de donnes gagnées après avoir surcoinché");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.surcoinchesAndWin[0], wc);
			addCell(hl, "" + stat.surcoinchesAndWin[1], wc);
			addCell(hl, "" + stat.surcoinchesAndWin[2], wc);
			addCell(hl, "" + stat.surcoinchesAndWin[3], wc);
		}
		hl = createHorizontalLayout(ll);
		addLine(hl, "Générales");
		addInfo(ll, "Nombre de donnes où le joueur a remporté seul tous les plis");
		for (int i=0;i<stats.length;i++) {
			stat = stats[i];
			name = captions[i];
			hl = createHorizontalLayout(ll);
			addDesc(hl, name, wfc);
			addCell(hl, "" + stat.generales[0], wc);
			addCell(hl, "" + stat.generales[1], wc);
			addCell(hl, "" + stat.generales[2], wc);
			addCell(hl, "" + stat.generales[3], wc);
		}

	}

	/**
	 * Creates a full-width, wrap-height horizontal row and appends it to ll immediately. The row's
	 * position is fixed at creation, and callers only add views into it.
	 */
	private static LinearLayout createHorizontalLayout(final LinearLayout ll) {
		LinearLayout hl = new LinearLayout(ll.getContext());
		hl.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		hl.setLayoutParams(lp1);
		ll.addView(hl);
		return hl;
	}

	private static void addLine(final LinearLayout hl, String s) {
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Replaces the parameters set in createHorizontalLayout with new full-width ones that
		// carry a 40 px top margin. This separates each section title from the rows above it.
		lp1.setMargins(0, 40, 0, 0);
		hl.setLayoutParams(lp1);

		SingleLineTextView tv = new SingleLineTextView(hl.getContext());
		tv.setTextAppearance(R.style.StatsTV);
		tv.setText(s);
		// A null typeface with the BOLD style makes the title bold in the default family,
		// overriding the weight from the style.
		tv.setTypeface(null, Typeface.BOLD);
		tv.setGravity(Gravity.START);

		hl.setGravity(Gravity.START);
		hl.addView(tv);
	}

	private static void addInfo(final LinearLayout ll, String s) {
		// Unlike the other helpers, this one adds to the outer layout rather than to a row, so the
		// text can span the full width.
		TextView tv = new TextView(ll.getContext());
		tv.setTextAppearance(R.style.StatsTV);
		tv.setText(s);
		tv.setMaxLines(2);
		// After the style is applied, getTextSize returns pixels. The size is scaled to 70% and
		// truncated to a whole pixel, so 40 px becomes 28 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() * 0.70f));
		tv.setGravity(Gravity.START);
		ll.addView(tv);
	}

	private static void addCell(final LinearLayout hl, String s, int w) {
		SingleLineTextView tv = new SingleLineTextView(hl.getContext());
		tv.setTextAppearance(R.style.StatsTV);
		tv.setText(s);
		// The fixed width keeps each value column aligned from row to row, whatever the text
		// length.
		tv.setWidth(w);
		tv.setGravity(Gravity.CENTER);
		// Values use 85% of the style size, and the cast truncates the result to whole pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() * 0.85f));
		hl.addView(tv);
	}

	private static void addDesc(final LinearLayout hl, String s, int w) {
		SingleLineTextView tv = new SingleLineTextView(hl.getContext());
		tv.setTextAppearance(R.style.StatsTV);
		tv.setText(s);
		tv.setWidth(w);
		// Captions are aligned to the end so they sit next to the value cells, and they use 80% of
		// the style size.
		tv.setGravity(Gravity.END);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() * 0.8f));
		hl.addView(tv);
	}

}
