/*
 * Shows the end-of-deal summary for a belote game in a full-screen-width dialog with six swipeable
 * tabs, each built on demand by a pager adapter that delegates to newInstance. The tabs are the
 * deal's score breakdown, bids and announcements, a drawing of all rounds, a promotional page with
 * a cumulative score graph, a per-deal table of the whole set, and statistics. The dialog cannot
 * be cancelled by touch. Closing it with the continue button or the back key reports ackId to the
 * GameLoop. Sharing draws the bids view and the rounds drawing onto a fixed 916×768 background,
 * saves it as a JPEG and sends it to a chooser through a FileProvider URI.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPoint;

import java.io.File;
import java.io.IOException;

import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.ContractScore;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.GameSetStat;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

/**
 * Keeps the activity and game loop for its whole life; width and height are computed once in the
 * constructor and reused for the window, the page margin and the stats layout.
 */
public class GameEndDialog extends Dialog {
	private final BeloteActivity ba;
	private final GameLoop gm;
	/**
	 * Full screen width in pixels, passed on to the adapter and from there to the stats page.
	 */
	private int width;
	/**
	 * 96% of the screen height, truncated; a 2000 px tall screen gives 1920.
	 */
	private int height;

	/**
	 * Both closing paths (back key and continue button) report ackId to gm once each; all and
	 * last20 are statistics shown on the last tab next to the current set's own stats.
	 */
	public GameEndDialog(BeloteActivity ba, GameLoop gm, final long ackId, GameSetStat all, GameSetStat last20) {
		super(ba);
		this.ba = ba;
		this.gm = gm;
		// Touches outside the dialog cannot close it without the ack; the back key is handled
		// explicitly by the listener below.
		setCancelable(false);
		// The window feature must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);
		setContentView(R.layout.game_end);
		// A non-null winner means the set is over, so the continue button gets a different label.
		if(gm.getGameSet().winner() != null) {
			((Button)findViewById(R.id.bCont)).setText("Revanche");
		}

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override        
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Acts only on the release of a back press that was not cancelled, so one press
				// closes the dialog once rather than on both the down and the up event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					try {
						// Failures while dismissing are swallowed so that the ack and the back
						// navigation below still run.
						dismiss();
					} catch (Throwable ignored) {}
					// The ack is reported before the back press is forwarded to the activity.
					gm.reportSequence(ackId);
					ba.onBackPressed();
					return true;
				}
				return false;
			}
		});

		DisplayMetrics metrics = ba.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = (int) (metrics.heightPixels * 0.96);
		getWindow().setLayout(width, height);

		ViewPager viewPager = findViewById(R.id.pagerGameEnd);
		// A margin of a full screen width keeps neighbouring pages out of view while swiping, even
		// though children are not clipped.
		viewPager.setPageMargin(width);
		viewPager.setClipChildren(false);
		viewPager.setPadding(0, 0, 0, 0);
		viewPager.setAdapter(new TabsPagerAdapter(gm, gm.getGameSet(), all, last20, width));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// sharing is only offered on the bids and rounds pages
				final Button b = findViewById(R.id.bShare);
				// The button follows position: pages 1 and 2 enable it, every other index greys it
				// out.
				final boolean shareEnabled = position > 0 && position < 3;
				// position is the leftmost visible page, so during a swipe from page 2 to page 3
				// the button stays enabled until page 3 takes over.
				b.setEnabled(shareEnabled);
				b.setTextColor(shareEnabled ? Color.BLACK : Color.GRAY);
			}

			@Override
			public void onPageSelected(int arg0) {}
		});

		TabLayout tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);

		// Dismisses, then reports the ack; unlike the back key, it does not notify the activity.
		findViewById(R.id.bCont).setOnClickListener(v -> {
			dismiss();
			gm.reportSequence(ackId);
		});
		// Opening the options leaves the dialog showing.
		findViewById(R.id.bOptions).setOnClickListener(v -> ba.openOption());
		// Only an IOException from building or saving the JPEG is turned into an info dialog with
		// its message; other exceptions propagate.
		findViewById(R.id.bShare).setOnClickListener(v -> {
			try {
				share(ba);
			} catch (IOException e) {
				new InfoDialog(getContext(), "Partage", "Le partage a échoué, le message d'erreur reçu est: " + e.getMessage()).show();
			}
		});
	}

	/**
	 * Page count and tab labels come from titles; page views are built by the enclosing dialog's
	 * newInstance, and each view also serves as its page's key object.
	 */
	public class TabsPagerAdapter extends PagerAdapter {
		/**
		 * One label per page, in the same order as the cases of newInstance; a label without a
		 * matching case makes newInstance throw.
		 */
		private final String[] titles = new String[]{"\u2211", "\uD83D\uDEA9", "\u277D", "\u26FD", "\u2140", "\u270D"};
		private final GameLoop gm;
		private final GameSet gameSet;
		private final GameSetStat all;
		private final GameSetStat last20;
		private final int width;

		TabsPagerAdapter(GameLoop gm, GameSet gameSet, GameSetStat all, GameSetStat last20, int width) {
			this.gm = gm;
			this.gameSet = gameSet;
			this.all = all;
			this.last20 = last20;
			this.width = width;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view is built every time the pager asks for a page; destroyed pages are
			// rebuilt from scratch rather than cached.
			View v = newInstance(container, position, gm, gameSet, all, last20, width);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The key object is the page view itself, so it can be removed directly.
			container.removeView((View) view);
		}
	}

	/**
	 * Pages 0 and 1 describe the set's last added game; the other pages use the loop, the whole
	 * set or the statistics.
	 */
	private View newInstance(ViewGroup container, int position, GameLoop gm, GameSet gameSet, GameSetStat all, GameSetStat last20, int width) {
		Game game = gameSet.getLastAdded();
		LayoutInflater inflater = getLayoutInflater();
		switch (position) {
			case 0:
				return createEndScoreView(container, inflater, gameSet, game);
			case 1:
				return createEncheresView(container.getContext(), game, null);
			case 2:
				return new AllRoundsSurfaceView(container.getContext(), gm);
			case 3:
				return createAdView(ba, gameSet);
			case 4:
				return createPartieView((LinearLayout) inflater.inflate(R.layout.end_gameset, container, false), gameSet);
			case 5:
				View dstView = inflater.inflate(R.layout.end_stats, container, false);
				LinearLayout ll = dstView.findViewById(R.id.tStats);
				// Statistics and captions are paired by index: all games, the last 20, then the
				// current set.
				GameSetStat[] stats = {all, last20, gameSet.getStats()};
				String[] captions = {"Toutes les parties", "20 dernières parties", "Partie en cours"};
				StatsViewCreator.addStats(ll, stats, captions, width);
				return dstView;
		}
		// Reached only for a position outside 0 to 5.
		throw new IllegalStateException();
	}

	/**
	 * quality is a percentage that scales the style's text size and the bottom padding: 100 keeps
	 * the size with 20 px padding, 80 gives 80% size and 16 px, 120 gives 120% and 24 px. A null
	 * incomingColor keeps the style colour; true gives green bold, false red bold.
	 */
	private static TextView addTextCell(TableRow row, String text, int quality, Boolean incomingColor) {
		TextView tv = new TextView(row.getContext());
		tv.setTextAppearance(R.style.RowCell);
		tv.setText(Utils.getSpannableString(row.getContext(), text));
		tv.setPadding(30, 10, 30, (10 * quality) / 50);
		tv.setGravity(Gravity.CENTER);
		// The size is read after the RowCell style is applied, so scaling is relative to that
		// style; the result is truncated to whole pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() * (quality / 100f)));
		row.addView(tv);
		if(incomingColor != null) {
			tv.setTextColor(row.getContext().getResources().getColor(incomingColor ? R.color.green : R.color.red, null));
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}
		return tv;
	}

	/**
	 * Puts a three-column table into the layout's scroll view: a header row, one row per game in
	 * gamePlayed order, then a totals row. Team 0 is on the left and team 1 on the right.
	 */
	private static View createPartieView(LinearLayout v, GameSet gameSet) {
		Context context = v.getContext();
		ScrollView svScores = v.findViewById(R.id.vEndGameSetScroll);
		TableLayout tScores = new TableLayout(context);
		tScores.setBackground(context.getDrawable(R.drawable.roundable_table_dark));
		tScores.setPadding(0, 0, 0, 0);
		tScores.setGravity(Gravity.CENTER_HORIZONTAL);
		TableRow row0 = new TableRow(context);
		row0.setBackground(context.getDrawable(R.drawable.roundable_table_dark));
		row0.setPadding(10, 20, 10, 0);
		tScores.addView(row0);
		addTextCell(row0, "Nous", 120, null);
		addTextCell(row0, "", 120, null);
		addTextCell(row0, "Eux", 120, null);

		for (final Game game : gameSet.gamePlayed) {
			ContractScore cs = new ContractScore(game);
			TableRow row = new TableRow(context);
			row.setBackgroundColor(context.getResources().getColor(R.color.grayLight, null));
			row.setPadding(10, 20, 10, 0);
			tScores.addView(row);
			// A game without a best bid has no contract to score, so it gets a smaller row with
			// empty score cells and a fixed no-bid text.
			if (game.bestBid() != null) {
				// Each team's score is coloured by whether ContractScore marks that team as
				// winning.
				addTextCell(row, cs.finalScore(0) + "", 100, cs.isWinningTeam(0));
				addTextCell(row, BeloteDescriptions.describeBestBid(game), 100, null);
				addTextCell(row, cs.finalScore(1) + "", 100, cs.isWinningTeam(1));
			} else {
				addTextCell(row, "", 80, null);
				addTextCell(row, "pas d'enchères", 80, null);
				addTextCell(row, "", 80, null);
			}
		}
		// The totals row shows the set's stored scores rather than summing the rows above.
		TableRow row = new TableRow(context);
		tScores.addView(row);
		addTextCell(row, gameSet.score02 + "", 120, null);
		addTextCell(row, "", 100, null);
		addTextCell(row, gameSet.score13 + "", 120, null);
		row.setBackground(context.getDrawable(R.drawable.roundable_table_dark));
		row.setPadding(10, 20, 10, 0);
		// The table is added only after all its rows, as the scroll view's single child.
		svScores.addView(tScores);
		return v;
	}

	/**
	 * A vertical column: a text and a banner that both call goToMarket with the same id when
	 * tapped, followed by the cumulative score graph.
	 */
	private static View createAdView(BeloteActivity context, GameSet gameSet) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tvAd = new TextView(ll.getContext());
		tvAd.setTextAppearance(R.style.StatsTV);
		String adText = "\nDu même auteur, essayez ce jeu de memory sans publicité. Les cartes sont des tableaux de peintres connus \uD83D\uDE09. Merci!\n";
		SpannableString spannable = new SpannableString(adText);
		// The underline covers characters 25 to 40 of the fixed text; changing the text means
		// moving these offsets.
		spannable.setSpan(new UnderlineSpan(), 25, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAd.setText(spannable);
		tvAd.setGravity(Gravity.START);
		tvAd.setOnClickListener(v -> context.goToMarket("arty.memory"));
		ll.addView(tvAd);
		ImageView adView = new ImageView(context);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		adView.setAdjustViewBounds(true);
		adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		adView.setImageResource(R.drawable.arty_banner);
		adView.setOnClickListener(v -> context.goToMarket("arty.memory"));
		ll.addView(adView);
		GraphView graph = createGraph(context, gameSet);
		ll.addView(graph);
		return ll;
	}

	/**
	 * Fills the end_score layout for one game, with column 02 for team 0 and column 13 for team 1.
	 * From top to bottom: contract, raw points, belote, announcements, contract result, coinche
	 * multiplier, points marked, set total, then a summary text.
	 */
	private View createEndScoreView(ViewGroup container, LayoutInflater inflater, GameSet gameSet, Game game) {
		ContractScore cs = new ContractScore(game);
		int badScoreColor = ba.getResources().getColor(R.color.red, null);
		int goodScoreColor = ba.getResources().getColor(R.color.green, null);

		View dstView = inflater.inflate(R.layout.end_score, container, false);

		// The contract goes in the bidder's team column: an even bidder id uses column 02 and an
		// odd one column 13. Without bids, a fixed text goes in column 02.
		if (game.bestBid() != null) {
			((TextView)dstView.findViewById(game.bestBid().getBidderId() % 2 == 0 ? R.id.tFinalContract02 : R.id.tFinalContract13)).setText(Utils.getSpannableString(ba, BeloteDescriptions.describeContract(game)));
		} else {
			((TextView)dstView.findViewById(R.id.tFinalContract02)).setText("pas d'enchères");
		}

		((TextView)dstView.findViewById(R.id.tScoreBrut02)).setText("" + game.score02);
		((TextView)dstView.findViewById(R.id.tScoreBrut13)).setText("" + game.score13);
		((TextView)dstView.findViewById(R.id.tScoreBrut02)).setTextColor(game.score02 > game.score13 ? goodScoreColor : badScoreColor);
		((TextView)dstView.findViewById(R.id.tScoreBrut13)).setTextColor(game.score02 < game.score13 ? goodScoreColor : badScoreColor);

		((TextView)dstView.findViewById(R.id.tBelote02)).setText("" + game.scoreBelote02);
		((TextView)dstView.findViewById(R.id.tBelote13)).setText("" + game.scoreBelote13);
		// A non-zero belote is shown green and bold; zero keeps the default style.
		if(game.scoreBelote02 > 0) {
			TextView tv = (TextView)dstView.findViewById(R.id.tBelote02);
			tv.setTextColor(goodScoreColor);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}
		if(game.scoreBelote13 > 0) {
			TextView tv = (TextView)dstView.findViewById(R.id.tBelote13);
			tv.setTextColor(goodScoreColor);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}

		// A team's announcement points are bracketed when hasBonusWin is true for it, and are then
		// coloured red below instead of green.
		String points02 = cs.hasBonusWin(0) ? "(" + cs.teamAnnonceScore(0) + ")" : "" + cs.teamAnnonceScore(0);
		String points13 = cs.hasBonusWin(1) ? "(" + cs.teamAnnonceScore(1) + ")" : "" + cs.teamAnnonceScore(1);
		((TextView)dstView.findViewById(R.id.tAnnonce02)).setText(points02);
		((TextView)dstView.findViewById(R.id.tAnnonce13)).setText(points13);

		// Only positive announcement scores are coloured and made bold.
		if(cs.teamAnnonceScore(0) > 0) {
			TextView tv = ((TextView)dstView.findViewById(R.id.tAnnonce02));
			tv.setTextColor(cs.hasBonusWin(0) ? badScoreColor : goodScoreColor);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}
		if(cs.teamAnnonceScore(1) > 0) {
			TextView tv = (TextView)dstView.findViewById(R.id.tAnnonce13);
			tv.setTextColor(cs.hasBonusWin(1) ? badScoreColor : goodScoreColor);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}

		((TextView) dstView.findViewById(R.id.tScoreReal02)).setText(Integer.toString(cs.rawScore(0)));
		((TextView) dstView.findViewById(R.id.tScoreReal13)).setText(Integer.toString(cs.rawScore(1)));
		((TextView) dstView.findViewById(R.id.tScoreReal02)).setTextColor(cs.isWinningTeam(0) ? goodScoreColor : badScoreColor);
		((TextView) dstView.findViewById(R.id.tScoreReal13)).setTextColor(cs.isWinningTeam(1) ? goodScoreColor : badScoreColor);

		// The multiplier goes only in one column: 02 when team 0 wins, otherwise 13. A multiplier
		// of 1 shows "-" and 2 shows "×2".
		if(cs.isWinningTeam(0)) {
			((TextView)dstView.findViewById(R.id.tCoinche02)).setText(cs.coincheMultiplier == 1 ? "-" : "×" + cs.coincheMultiplier);
		} else {
			((TextView)dstView.findViewById(R.id.tCoinche13)).setText(cs.coincheMultiplier == 1 ? "-" : "×" + cs.coincheMultiplier);
		}
		((TextView)dstView.findViewById(R.id.tMarque02)).setText("" + cs.finalScore(0));
		((TextView)dstView.findViewById(R.id.tMarque13)).setText("" + cs.finalScore(1));
		((TextView)dstView.findViewById(R.id.tMarque02)).setTextColor(cs.isWinningTeam(0) ? goodScoreColor : badScoreColor);
		((TextView)dstView.findViewById(R.id.tMarque13)).setTextColor(cs.isWinningTeam(1) ? goodScoreColor : badScoreColor);

		((TextView)dstView.findViewById(R.id.tScorePartie02)).setText("" + gameSet.score02);
		((TextView)dstView.findViewById(R.id.tScorePartie13)).setText("" + gameSet.score13);
		((TextView)dstView.findViewById(R.id.tScorePartie02)).setTextColor(gameSet.score02 > gameSet.score13 ? goodScoreColor : badScoreColor);
		((TextView)dstView.findViewById(R.id.tScorePartie13)).setTextColor(gameSet.score02 < gameSet.score13 ? goodScoreColor : badScoreColor);

		// With a target score, the line shows team 0's set score against the target. Otherwise it
		// counts deals, singular for one deal: currentGameCt 3 reads "3 donnes jouées sur " plus
		// targetGameCt.
		final String progressText;
		if(gameSet.targetScore != null) {
			progressText = gameSet.score02 + " points. Objectif: " + gameSet.targetScore + " points";
		} else {
			boolean s = gameSet.currentGameCt > 1;
			progressText = gameSet.currentGameCt + " donne" + (s ? "s jouées" : " jouée") + " sur " + gameSet.targetGameCt;
		}
		String text;
		// Winner 0 shows the victory text and any other winner the defeat text; only an unfinished
		// set gets the progress line and the set description.
		if(gameSet.winner() != null) {
			text = gameSet.winner() == 0 ? "Victoire! 😎" : "Défaite...😢";
		} else {
			text = progressText + "\n\n" + Utils.getSpannableString(ba, BeloteDescriptions.describeGameSet(gameSet, cs));
		}
		((TextView) dstView.findViewById(R.id.tBilan)).setText(text);
		return dstView;
	}

	/**
	 * Bids and announcements as two titled text blocks in a ScrollView. A null fixedSize takes the
	 * body size from the StatsTV style, for on-screen use. A value sets pixel sizes and a
	 * screen-wide minimum width for offscreen rendering. Titles are 1.2× the body size: createJpeg
	 * passes 768/50 = 15.36 px, giving titles of 18.432 px.
	 */
	private static View createEncheresView(Context context, Game game, @Nullable Float fixedSize) {
		ScrollView sv = new ScrollView(context);
		LinearLayout ll = new LinearLayout(context);
		// Only offscreen rendering gets a minimum width, since it is measured without constraints.
		if(fixedSize != null) ll.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		sv.addView(ll);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(ll.getContext());
		tvTitle.setTextAppearance(R.style.StatsTV);
		float textSize = fixedSize == null ? tvTitle.getTextSize() : fixedSize;
		float titleSize = textSize * 1.2f;
		tvTitle.setText("Enchères");
		tvTitle.setPadding(0, 15, 0, 5);
		tvTitle.setGravity(Gravity.START);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		ll.addView(tvTitle);
		TextView tvEnchere = new TextView(ll.getContext());
		tvEnchere.setTextAppearance(R.style.StatsTV);
		tvEnchere.setText(Utils.getSpannableString(context, BeloteDescriptions.describeBidActions(game)));
		tvEnchere.setGravity(Gravity.START);
		tvEnchere.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ll.addView(tvEnchere);
		TextView tvAnnonces = new TextView(ll.getContext());
		tvAnnonces.setTextAppearance(R.style.StatsTV);
		tvAnnonces.setText("Annonces");
		tvAnnonces.setPadding(0, 15, 0, 5);
		tvAnnonces.setGravity(Gravity.START);
		tvAnnonces.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		ll.addView(tvAnnonces);
		TextView tvAnnonces2 = new TextView(ll.getContext());
		tvAnnonces2.setTextAppearance(R.style.StatsTV);
		tvAnnonces2.setText(Utils.getSpannableString(context, BeloteDescriptions.describeAnnonces(game)));
		tvAnnonces2.setGravity(Gravity.START);
		tvAnnonces2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ll.addView(tvAnnonces2);
		return sv;
	}


	/**
	 * Builds two cumulative line series that start at the origin. Point i is the sum of finalScore
	 * over the first i games, so arrays need one slot more than the game count. Games scoring
	 * 0/160 then 250/0 give team 0 (0,0),(1,0),(2,250) and team 1 (0,0),(1,160),(2,160).
	 */
	private static GraphView createGraph(Context context, GameSet gameSet) {
		DataPoint[] points02 = new DataPoint[gameSet.gamePlayed.size() + 1];
		DataPoint[] points13 = new DataPoint[gameSet.gamePlayed.size() + 1];
		points02[0] = new DataPoint(0, 0);
		points13[0] = new DataPoint(0, 0);
		int score02 = 0;
		int score13 = 0;
		int i = 1;
		for(final Game game : gameSet.gamePlayed) {
			final ContractScore contractScore = new ContractScore(game);
			score02 += contractScore.finalScore(0);
			score13 += contractScore.finalScore(1);
			points02[i] = new DataPoint(i, score02);
			points13[i] = new DataPoint(i, score13);
			i++;
		}
		BaseSeries series02 = new com.jjoe64.graphview.series.LineGraphSeries<>(points02);
		series02.setTitle("Sud/Nord");
		series02.setColor(ContextCompat.getColor(context, R.color.green));
		BaseSeries series13 = new com.jjoe64.graphview.series.LineGraphSeries<>(points13);
		series13.setTitle("Est/Ouest");
		series13.setColor(ContextCompat.getColor(context, R.color.red));

		GraphView graphView = new GraphView(context);
		graphView.setTitle("");
		graphView.addSeries(series02);
		graphView.addSeries(series13);
		graphView.getLegendRenderer().setVisible(true);
		graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
		// One horizontal label per data point, including the origin.
		graphView.getGridLabelRenderer().setNumHorizontalLabels(gameSet.gamePlayed.size() + 1);
		return graphView;
	}

	/**
	 * Passing false for suppression and writableStackTrace means no stack trace is captured when
	 * it is created.
	 */
	public static class BadGame extends Throwable {
		public BadGame(String message) {
			super(message, null, false, false);
		}
	}

	/**
	 * Composes the share image on a mutable copy of the 916×768 background. The bids view goes in
	 * the box 12..268 by 0..668 on the left. The rounds drawing is sized 512×768. The launcher
	 * icon, fitted into 72 px, goes at the bottom left with a link text beside it. The result is
	 * saved as a temporary JPEG.
	 */
	static File createJpeg(Context context, GameLoop gameLoop) throws IOException {
		Bitmap tapis = Utils.getResizedBitmap(context, R.drawable.tapis_916x768, 916, 768);
		// Canvas needs a mutable bitmap, hence the copy; RGB_565 stores no alpha.
		Bitmap bmOverlay = tapis.copy(Bitmap.Config.RGB_565, true);
		Canvas canvas = new Canvas(bmOverlay);
		View viewEnchere = createEncheresView(context, gameLoop.currentGame(), 768 / 50f);
		// The view is measured without constraints, then forced into a fixed box, because it is
		// never attached to a window.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		viewEnchere.measure(widthSpec, heightSpec);
		// The bottom edge is 768 − 100 = 668, leaving room for the icon and link below.
		viewEnchere.layout(12, 0, 268, 768 - 100);
		viewEnchere.draw(canvas);
		AllRoundsSurfaceView v = new AllRoundsSurfaceView(context, gameLoop);
		// surfaceChanged is called directly with a null holder so the view knows its 512×768 size
		// before drawing onto the shared canvas.
		v.surfaceChanged(null, 0, 512, 768);
		v.myDraw(canvas, 332);
		Bitmap androidIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_foreground);
		// 92 − 20 = 72 px square to fit the icon into.
		int targetSize = 92 - 20;
		Bitmap androidIconSized = scale(androidIcon, targetSize, targetSize);
		// The icon's top is at 768 − 84 = 684, so a 72 px tall icon ends at 756, 12 px above the
		// bottom edge.
		canvas.drawBitmap(androidIconSized, 12, 768 - 84, null);
		Rect bounds = new Rect();
		String link = "https://belote.example";
		v.logoPaint.getTextBounds(link, 0, link.length(), bounds);
		// The baseline is 756 minus half the gap between 72 and the text height, which roughly
		// centres the text against the icon: a 30 px tall text gives 756 − 21 = 735.
		canvas.drawText(link, 96, 768 - 12 - (targetSize - bounds.height()) / 2, v.logoPaint);
		return Utils.saveJpgInTmp(context, bmOverlay, "belote-coinchee-android.jpg");
	}

	/**
	 * Shrinks while keeping the aspect ratio and never enlarges: first fit the height, then the
	 * width if it is still too wide. Fitting 432×216 into 72×72: 72/216 leaves a width of 144, so
	 * the scale becomes 72/432, giving 72×36. Sizes are truncated and no filtering is applied.
	 */
	private static Bitmap scale(Bitmap bm, int width, int height) {
		double scale = bm.getHeight() > height ? (height / (double)bm.getHeight()) : 1;
		if(bm.getWidth() * scale > width) {
			scale = width / (double)bm.getWidth();
		}
		if(scale < 1) {
			return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale), (int) (bm.getHeight() * scale), false);
		}
		return bm;
	}

	private void share(BeloteActivity context) throws IOException {
		share(context, gm, "Envoyer une image de la partie", null);
	}

	/**
	 * Builds the JPEG synchronously, then shares it as a content URI. The authority must match a
	 * FileProvider declared for the app, and getUriForFile throws IllegalArgumentException for
	 * files outside its configured paths. The text extra is added only when non-empty, and the URI
	 * is also handed to startChooser.
	 */
	public static void share(BeloteActivity context, GameLoop gm, String chooserTitle, String text) throws IOException {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		File jpegFile = createJpeg(context, gm);
		Uri uri = FileProvider.getUriForFile(context, "com.valrenor.belote", jpegFile);
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		if(text != null && !text.isEmpty()) sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		context.startChooser(sendIntent, chooserTitle, uri);
	}
}
