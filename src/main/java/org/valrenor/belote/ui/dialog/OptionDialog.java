/*
 * Shows the settings window as four swipeable tabs: help text, computer player strength, rules,
 * and game length and statistics options. The pager asks the inner adapter for pages, and the
 * adapter delegates to newInstance, which builds each page from the current GameLoop settings, so
 * a page reflects the values at the moment it is created. Every control writes straight into
 * gameLoop.settings or gameLoop.players as it changes; the dialog itself saves nothing and only
 * closes. addFullOption lays out each row of the last tab as a title, a control, a description and
 * a grey rule.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.player.PlayerFactory;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.stats.StatDbHelper;

public class OptionDialog extends Dialog {

	/**
	 * Fixed French help and rules texts for the first and third tabs; the rules tab appends the
	 * string form of the active rule set.
	 */
	private static final String
			texteAide = "On joue avec son partenaire (Nord) contre la paire adverse (Est et Ouest).\n\n"
						+ " Une partie se joue en plusieurs donnes. Le nombre de points (ou le nombre de donnes) à atteindre dans une partie est configurable dans les options.\n\n"
						+ "Pendant une donne, vous pouvez revoir les enchères et les annonces en cliquant sur les scores, en haut à droite de l'écran.\n\n"
						+ " Enfin, le bouton 'partager' dans l'écran des scores permet de créer une image de la donne jouée que vous pouvez envoyer par mail/twitter/facebook/etc.\n\n\n                 Bonnes parties!",
			texteRegles =
					"La belote a d'innombrables variantes. Les règles utilisées ici sont celles de la Fédération Française de Belote(http://www.ffbelote.org/wp-content/uploads/2015/11/REGLES-DE-LA-BELOTE-COINCHEE.pdf).\n\n"
					+ "Rappelons rapidement que l'objectif est de remplir son contrat tout en faisant plus de points que l'adversaire. Le contrat correspond à un objectif de points et à une couleur pour l'atout. L'ordre des cartes à l'atout est 7, 8, dame, roi, 10, as, 9, valet. Hors atout, l'ordre est 7, 8, 9, valet, dame, roi, 10, as. Les annonces vont de la tierce au carré de valets. Elles comptent pour réaliser le contrat.\n\nCe programme gère les appels indirects (pique <-> trèfle et coeur <-> carreau).\n";

	private final GameLoop gameLoop;
	private final int width;
	private final int height;

	public OptionDialog(final GameLoop gameLoop, final BeloteActivity context) {
		super(context);
		this.gameLoop = gameLoop;
		setCanceledOnTouchOutside(false);
		// requestFeature has to run before setContentView, so the title bar is removed first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_dark);
		setContentView(R.layout.options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width is capped at 1200 px while height takes 85% of the screen, e.g. a 1080 x 2400 px
		// display gives a 1080 x 2040 window.
		width = Math.min(1200, metrics.widthPixels);
		height = (int) (metrics.heightPixels * 0.85);
		getWindow().setLayout(width, height);

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		TabsPagerAdapter adapter = new TabsPagerAdapter();
		viewPager.setAdapter(adapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		// Tabs take their labels from the adapter's getPageTitle and follow the pager's current
		// position.
		tabLayout.setupWithViewPager(viewPager);

		findViewById(R.id.bClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Adds to root a vertical block holding a horizontal row with the title then the option, the
	 * smaller description below it when one is given, and a 5 px grey rule. Returns that block,
	 * which the last tab keeps for the deal and point rows so it can call setEnabled on them.
	 */
	private static LinearLayout addFullOption(LinearLayout root, String title, String description, View option) {
		LinearLayout parent = new LinearLayout(root.getContext());
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);
		root.addView(parent);
		LinearLayout layout = new LinearLayout(root.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(layout);
		TextView text = new TextView(root.getContext());
		text.setTextAppearance(R.style.StatsTV);
		text.setText(title);
		text.setGravity(Gravity.START);
		// The size is read back in px after the style is applied, so the title ends up at 85% of
		// the style's size and the description at 70%.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text.getTextSize() * 0.85f));
		layout.addView(text);
		if ( description != null ) {
			text = new TextView(root.getContext());
			text.setTextAppearance(R.style.StatsTV);
			text.setText(description);
			text.setGravity(Gravity.START);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text.getTextSize() * 0.7f));
			parent.addView(text);
		}
		if ( option != null ) {
			layout.addView(option);
		}
		View ruler = new View(root.getContext());
		ruler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
		ruler.setBackgroundColor(Color.parseColor("#B3B3B3"));
		ruler.setPadding(0, 15, 0, 15);
		parent.addView(ruler);
		return parent;
	}

	/**
	 * Serves the four tabs; titles fixes both the tab labels and the page count, and positions 0
	 * to 3 must match the cases in newInstance.
	 */
	public class TabsPagerAdapter extends PagerAdapter {
		String[] titles = new String[] { "Aide", "Joueurs", "Règles", "Points" };

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override public int getCount() {
			return titles.length;
		}

		@Override public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Each page is built fresh by newInstance, and the view itself serves as the page key,
		 * which is why isViewFromObject compares identity and destroyItem removes the object
		 * directly.
		 */
		@Override public Object instantiateItem(ViewGroup container, int position) {
			View view = newInstance(container, position);
			container.addView(view);
			return view;
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Builds the page for one tab position; a position without a case returns null, and getCount
	 * keeps the pager within 0 to 3.
	 */
	private View newInstance(final ViewGroup container, int position) {
		View view;
		LayoutInflater inflater = getLayoutInflater();
		switch ( position ) {
			case 0:
				TextView help = new TextView(getContext());
				help.setPadding(20, 20, 20, 30);
				help.setText(texteAide);
				help.setTextColor(Color.WHITE);
				// Linkify turns web, email and phone patterns found in the text into tappable
				// links.
				Linkify.addLinks(help, Linkify.ALL);
				return help;

			case 1:
				// Passed to playerAvatar so it can test candidate strings against the default
				// font, using Paint.hasGlyph to tell whether the device can draw them.
				BeloteDescriptions.AvatarFilter af = new BeloteDescriptions.AvatarFilter() {
					final Paint paint = new Paint();

					@Override public boolean ok(String val) {
						return paint.hasGlyph(val);
					}
				};
				view = inflater.inflate(R.layout.options_levels, container, false);

				// Both text views are shared by the three rating bars and describe the player
				// whose bar changed last; they start on players[1].
				final TextView shortDesc = (TextView) view.findViewById(R.id.tOptionsFunnyCharPlayer);
				final TextView longDesc = (TextView) view.findViewById(R.id.tOptionsDescPlayer);
				((RatingBar) view.findViewById(R.id.rPlayer1)).setRating(
						PlayerFactory.levelOf(gameLoop.settings.player1Level));
				((RatingBar) view.findViewById(R.id.rPlayer2)).setRating(
						PlayerFactory.levelOf(gameLoop.settings.player2Level));
				((RatingBar) view.findViewById(R.id.rPlayer3)).setRating(
						PlayerFactory.levelOf(gameLoop.settings.player3Level));
				shortDesc.setText(BeloteDescriptions.playerAvatar(gameLoop.players[1], af));
				longDesc.setText(BeloteDescriptions.describePlayerStyle(gameLoop.players[1]));
				((RatingBar) view.findViewById(R.id.rPlayer1)).setOnRatingBarChangeListener(
						new RatingBar.OnRatingBarChangeListener() {
							@Override
							public void onRatingChanged(RatingBar ratingBar, float strength,
														boolean fromUser) {
								// A rating below one star is pushed back to 1 both on screen and
								// in strength, so no player gets level 0; setRating re-enters this
								// listener with 1.
								if ( strength < 1f ) {
									ratingBar.setRating(strength = 1f);
								}
								// Fractional ratings are truncated, e.g. 2.5 stars becomes level
								// 2. The value nameOf returns is stored in the settings and used
								// to create a new player object that replaces players[1] at once.
								int level = (int) strength;
								gameLoop.settings.player1Level = PlayerFactory.nameOf(level);
								gameLoop.players[1] =
										PlayerFactory.create(gameLoop.settings.player1Level);
								shortDesc.setText(BeloteDescriptions.playerAvatar(
										gameLoop.players[1], af));
								longDesc.setText(BeloteDescriptions.describePlayerStyle(
										gameLoop.players[1]));
							}
						});

				((RatingBar) view.findViewById(R.id.rPlayer2)).setOnRatingBarChangeListener(
						new RatingBar.OnRatingBarChangeListener() {
							@Override
							public void onRatingChanged(RatingBar ratingBar, float strength,
														boolean fromUser) {
								// Same steps as the first bar, for players[2] and player2Level.
								if ( strength < 1f ) {
									ratingBar.setRating(strength = 1f);
								}
								int level = (int) strength;
								gameLoop.settings.player2Level = PlayerFactory.nameOf(level);
								gameLoop.players[2] =
										PlayerFactory.create(gameLoop.settings.player2Level);
								shortDesc.setText(BeloteDescriptions.playerAvatar(
										gameLoop.players[2], af));
								longDesc.setText(BeloteDescriptions.describePlayerStyle(
										gameLoop.players[2]));
							}
						});
				((RatingBar) view.findViewById(R.id.rPlayer3)).setOnRatingBarChangeListener(
						new RatingBar.OnRatingBarChangeListener() {
							@Override
							public void onRatingChanged(RatingBar ratingBar, float strength,
														boolean fromUser) {
								// Same steps again, for players[3] and player3Level.
								if ( strength < 1f ) {
									ratingBar.setRating(strength = 1f);
								}
								int level = (int) strength;
								gameLoop.settings.player3Level = PlayerFactory.nameOf(level);
								gameLoop.players[3] =
										PlayerFactory.create(gameLoop.settings.player3Level);
								shortDesc.setText(BeloteDescriptions.playerAvatar(
										gameLoop.players[3], af));
								longDesc.setText(BeloteDescriptions.describePlayerStyle(
										gameLoop.players[3]));
							}
						});

				return view;

			case 2:
				TextView regles = new TextView(container.getContext());
				regles.setTextColor(Color.WHITE);
				regles.setPadding(20, 20, 20, 30);
				// The rules text is followed by the current rule settings as they stand when this
				// page is built.
				regles.setText(texteRegles + "\n\n" + gameLoop.settings.rules.toString());
				Linkify.addLinks(regles, Linkify.ALL);
				return regles;

			case 3:
				LinearLayout options = new LinearLayout(container.getContext());
				options.setOrientation(LinearLayout.VERTICAL);
				options.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				final CheckBox dealCountBox = new CheckBox(container.getContext());
				// The box is checked for deal-count mode, that is, when pointsMode is false.
				dealCountBox.setChecked(!gameLoop.settings.pointsMode);
				dealCountBox.setGravity(Gravity.END);
				final CheckBox report = new CheckBox(container.getContext());
				report.setChecked(gameLoop.settings.reportBadMoves);
				report.setGravity(Gravity.END);
				final Button btResetStats = new Button(container.getContext());
				btResetStats.setText("Réinitialiser");
				btResetStats.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (btResetStats.getTextSize() * 0.75f));

				// Runs only after the user confirms. It passes the writable database to
				// StatDbHelper.onUpgrade with both versions 0, closes the helper, and disables the
				// button so it cannot be pressed again on this page.
				DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						StatDbHelper mDbHelper = new StatDbHelper(container.getContext());
						mDbHelper.onUpgrade(mDbHelper.getWritableDatabase(), 0, 0);
						mDbHelper.close();
						btResetStats.setEnabled(false);
					}
				};

				btResetStats.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ConfirmationDialog(container.getContext(), "Effacer toutes les statistiques?",
								"Cette action remettra toutes les statistiques à zéro, sauf pour la partie en " +
								"cours", onYes).show();
					}
				});
				btResetStats.setBackgroundResource(R.drawable.roundedbutton);

				final EditText edGameCt = new EditText(container.getContext());
				edGameCt.setInputType(InputType.TYPE_CLASS_NUMBER);
				edGameCt.setText(gameLoop.settings.gameCount + "");
				edGameCt.setMinEms(2);
				// Blocks keystrokes that would take the deal count outside 1 to 99; the filter
				// rebuilds the text as it would read after the edit and parses it.
				edGameCt.setFilters(new InputFilter[] {
					new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
												   Spanned inSpanned, int dstart, int dend) {
							try {
								// str is the current text with the replaced range removed, and the
								// source is then inserted at dstart. E.g. with '12' and '3' typed
								// at the end, the candidate is '123', which is over 99, so
								// returning an empty string drops the keystroke.
								String str = inSpanned.toString().substring(0, dstart) +
											 inSpanned.toString().substring(dend,
													 inSpanned.toString().length());
								int i = Integer.parseInt(str.substring(0, dstart) + source.toString() +
														 str.substring(dstart, str.length()));
								if (i > 0 && i < 100) {
									return null;
								}
							}
							catch (NumberFormatException nfe) {}
							// An unparsable candidate is rejected too. Because an empty result
							// only replaces the edited range, deletions always go through, and the
							// field can become empty or 0.
							return "";
						}
					}
				});

				final EditText edPointCt = new EditText(container.getContext());
				edPointCt.setInputType(InputType.TYPE_CLASS_NUMBER);
				edPointCt.setText(gameLoop.settings.pointLimit + "");
				edPointCt.setMinEms(5);
				// Same filter for the point limit, accepting 1 to 99999.
				edPointCt.setFilters(new InputFilter[] {
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
													   Spanned inSpanned, int dstart, int dend) {
								try {
									String str = inSpanned.toString().substring(0, dstart) +
												 inSpanned.toString().substring(dend,
														 inSpanned.toString().length());
									int i = Integer.parseInt(
											str.substring(0, dstart) + source.toString() +
											str.substring(dstart, str.length()));
									if (i > 0 && i < 100000) {
										return null;
									}
								}
								catch (NumberFormatException nfe) {}
								return "";
							}
						}
				});

				addFullOption(options, "Parties en nombre de donnes",
						"Choix pour la durée de la partie: soit après un certain nombre de donnes (12 par " +
						"défaut), soit quand une équipe a atteint un nombre de points (3000 par défaut)", dealCountBox);

				final View pointCt = addFullOption(options,
						"Nombre de points dans une partie",
						"La partie se termine quand ce nombre de points est dépassé par une des équipes",
						edPointCt);

				final View gameCt = addFullOption(options,
						"Nombre de donnes dans une partie",
						"La partie se termine après un nombre fixe de donnes", edGameCt);

				addFullOption(options, "Réinitialiser les statistiques      ", null, btResetStats);

				addFullOption(options, "Pouvoir signaler les coups mal joués",
						"Permet d'envoyer par mail un coup que vous jugez mal joué par l'IA.", report);

				// Only the row for the active mode is enabled: the deal row when pointsMode is
				// false, the point row otherwise.
				gameCt.setEnabled(!gameLoop.settings.pointsMode);
				pointCt.setEnabled(gameLoop.settings.pointsMode);

				dealCountBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked means deal-count mode, so pointsMode is stored inverted and the
						// two rows swap their enabled state.
						gameLoop.settings.pointsMode = !isChecked;
						gameCt.setEnabled(!gameLoop.settings.pointsMode);
						pointCt.setEnabled(gameLoop.settings.pointsMode);
					}
				});

				report.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						gameLoop.settings.reportBadMoves = isChecked;
					}
				});

				edGameCt.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Only values from 1 to 99 are written; an empty or out-of-range field
							// leaves gameCount at its last valid value.
							int nb = Integer.parseInt(edGameCt.getText().toString());
							if (nb > 0 && nb < 100) {
								gameLoop.settings.gameCount = nb;
							}
						}
						catch (NumberFormatException e) {
						}
					}
				});

				edPointCt.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Same rule for pointLimit, with 1 to 99999.
							int nb = Integer.parseInt(edPointCt.getText().toString());
							if (nb > 0 && nb < 100000) {
								gameLoop.settings.pointLimit = nb;
								// special point value: take the game count as scenario index
								if ( nb == 19749 ) {
									gameLoop.scenarioIndex = gameLoop.settings.gameCount;
								}
							}
						}
						catch (NumberFormatException e) {
						}
					}
				});

				return options;

		}
		return null;
	}
}
