/*
 * Builds a full-width dialog, which a touch outside does not close, listing annonces per player in
 * speaking order, filled with text rows and card views under a layout resource. The summary
 * constructor shows both team scores and every player's annonces. The selection constructor lists
 * the earlier speakers, then player 0's candidate annonces with checkboxes backed by the chosen
 * array. removeOverlap keeps the selected annonces free of shared cards, and getChosenAnnonces
 * reads the selection back.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Annonces;
import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.Game;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class ShowAnnonceDialog extends Dialog {
	
	/**
	 * cardWidth and cardHeight size every CardsView; cardWidth also sizes the checkboxes and sets
	 * the row width of eight cards.
	 */
	private final int cardWidth;
	private final int cardHeight;
	
	/**
	 * Set only by the selection constructor; chosen[i] is true when p0Show.get(i) is selected.
	 */
	private List<Annonce> p0Show;
	private boolean [] chosen;

	private ShowAnnonceDialog (Context context, int cardWidth, int cardHeight) {
		super(context);
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_annonce);
		getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.bSAReady).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Copies the current window attributes before overriding them, so only width and height
		// change: the dialog spans the screen width and wraps its content height.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    params.copyFrom(getWindow().getAttributes());
	    params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    getWindow().setAttributes(params);
	}
		
	public ShowAnnonceDialog (Context context, int cardWidth, int cardHeight, Game game) {
		this (context, cardWidth, cardHeight);

		TextView annonceSynthèse = (TextView) findViewById(R.id.tAnnonceSynthese);
		final Annonces synthèse = game.annonces;
		annonceSynthèse.setText(
			"Nous: " + synthèse.score(0) + " points\n" +
			"Eux: " + game.annonces.score(1) + " points");

		LinearLayout lAnnonces = (LinearLayout) findViewById(R.id.lSAannonces);

		// Visits all four players, starting at initialFirstPlayer and wrapping modulo 4; a start
		// of 2 gives 2, 3, 0, 1.
		for (int player = game.initialFirstPlayer(), i=0 ; i<4 ; ++ i, player = (player + 1) % 4) {
			addPlayerName(lAnnonces, BeloteDescriptions.describePlayer(player));
			List<Annonce> playerAnnonces = game.annonces.annonces[player];
			// In round 0 only the annonce kinds are listed. Later rounds draw the cards of shown
			// annonces, and otherwise the kind or a described text with trump.
			if (game.currentRound == 0) addAnnonceFirstRound(lAnnonces, playerAnnonces);
			else addAnnonceSecondRound(lAnnonces, game.trump(), playerAnnonces);
		}
	}

	public ShowAnnonceDialog (Context context, int cardWidth, int cardHeight, Game game, final List<Annonce> p0Show) {
		this (context, cardWidth, cardHeight);
		this.p0Show = p0Show;
		this.chosen = new boolean [p0Show.size()];
		// Everything starts selected; the following pass runs in index order, so the earlier
		// annonce wins each overlap. If annonces 0 and 1 share a card, i=0 clears chosen[1], and
		// i=1 is then skipped.
		for (int i=0; i<chosen.length; ++i) chosen[i] = true;
		for (int i=0; i<chosen.length; ++i) if (chosen[i]) removeOverlap(p0Show, i);

		LinearLayout annonces = (LinearLayout) findViewById(R.id.lSAannonces);
		getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);

		// players who speak before player 0 in this round
		int player;
		// Lists players from currentFirstPlayerId up to, but not including, player 0; when player
		// 0 opens, no one is listed here.
		for (player = game.currentFirstPlayerId ; player != 0 ; ++ player, player %= 4) {
			addPlayerName(annonces, BeloteDescriptions.describePlayer(player));
			addAnnonceFirstRound(annonces, game.annonces.annonces[player]);
		}
		addPlayerName(annonces, BeloteDescriptions.describePlayer(0));
		if (p0Show.isEmpty())
			addPlayerName(annonces, "pas d'annonce").setGravity(Gravity.END);
		else {
			final List<CheckBox> cbs = new ArrayList<>();
			int id = 0;
			for (final Annonce annonce : p0Show) {
				LinearLayout layout = addHorizontalLayout(annonces);
				addSurfaceView(layout, annonce.cards);
				final CheckBox cb = new CheckBox(context);
				cbs.add(cb);
				cb.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardWidth));
				// Starts from the overlap pass, so later overlapping annonces appear unchecked.
				cb.setChecked(chosen[id]);
				final int id2 = id;
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checking a box clears the flags of the annonces that overlap it, then
						// unchecks any box whose flag is now false. Unchecking clears only this
						// flag and rechecks nothing.
						chosen[id2] = ((CheckBox)v).isChecked();
						if (chosen[id2]) {
							removeOverlap(p0Show, id2);
							for (int i=0; i<ShowAnnonceDialog.this.chosen.length; ++i) {
								if (!chosen[i] && cbs.get(i).isChecked()) cbs.get(i).setChecked(false);
							}
						}
					}
				});
				layout.addView(cb);
				++ id;
			}
		}
	}
	
	private void addAnnonceFirstRound (LinearLayout lAnnonces, List<Annonce> playerAnnonces) {
		if (playerAnnonces != null && !playerAnnonces.isEmpty())
			for (Annonce annonce: playerAnnonces)
				addText(lAnnonces, BeloteDescriptions.annonceKind(annonce, false));
		else addText(lAnnonces, "Pas d'annonce");
	}
	
	private void addAnnonceSecondRound (LinearLayout lAnnonces, char trump, List<Annonce> playerAnnonces) {
		if (playerAnnonces != null && !playerAnnonces.isEmpty())
			for (Annonce annonce: playerAnnonces) {
				if (annonce.shown) addSurfaceView(lAnnonces, annonce.cards);
				else addText(lAnnonces, annonce.described ? BeloteDescriptions.describeAnnonceWithTrump(trump, annonce, true) : BeloteDescriptions.annonceKind(annonce, true));
			}
		else addText(lAnnonces, "Pas d'annonce");
	}
	
	private LinearLayout addHorizontalLayout (LinearLayout annonces) {
		LinearLayout layout = new LinearLayout(annonces.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Fixed width of eight card widths, whatever the number of cards in the annonce.
		layout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
		annonces.addView(layout);
		return layout;
	}

	/**
	 * Returns the view so a caller can adjust it, as the "pas d'annonce" line does with its
	 * gravity.
	 */
	private static TextView addPlayerName (LinearLayout lAnnonces, String name) {
		TextView tPlayerName = new TextView(lAnnonces.getContext());
		tPlayerName.setText(name);
		tPlayerName.setPadding(0, 20, 0, 0);
		tPlayerName.setTextColor(0xFFFFFFFF);
		lAnnonces.addView(tPlayerName);
		return tPlayerName;
	}

	private SurfaceView addSurfaceView (LinearLayout lAnnonces, int playerAnnonce) {
		// The int is an annonce's card mask, passed to CardsView with the card size.
		SurfaceView surface = new CardsView(lAnnonces.getContext(), cardWidth, cardHeight, playerAnnonce);
		surface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lAnnonces.addView(surface);
		return surface;
	}

	private void addText (LinearLayout lAnnonces, String text) {
		TextView tAnnonceFR = new TextView(lAnnonces.getContext());
		tAnnonceFR.setPadding(20, 0, 0, 0);
		tAnnonceFR.setText(Utils.getSpannableString(getContext(), text));
		tAnnonceFR.setTextColor(0xFFFFFFFF);
		lAnnonces.addView(tAnnonceFR);
	}
	
	// unselects every other chosen annonce sharing a card with annonce id
	private void removeOverlap (List<Annonce> p0Show, int id) {
		// Card sets are int bit masks, so a nonzero AND means at least one shared card.
		for (int i = 0; i < chosen.length; ++i)
			if (i != id && chosen[i]) if ((p0Show.get(id).cards & p0Show.get(i).cards) != 0) chosen[i] = false;
	}
	
	/**
	 * Builds a fresh list of the selected annonces in their p0Show order, reflecting the
	 * checkboxes as last clicked.
	 */
	public List<Annonce> getChosenAnnonces () {
		List<Annonce> result = new ArrayList<>();
		for (int i = 0 ; i < p0Show.size() ; ++i)
			if (chosen[i]) result.add(p0Show.get(i));
		return result;
	}
}
