/*
 * Drives BeloteActivity through a TableHost, from its start menu, through whole deals and sets.
 * start() builds a new host before each test and keeps its game loop and first dialog; close()
 * tears the activity down after it. playDeal waits for South's bid dialog, then lets
 * TableHost.playUntil pass and play South's cards until the deal's end dialog shows or the deal is
 * recorded without a bid. tab() picks a page of a dialog's pager and steps its scroll by hand
 * until the pager reports idle. quickSet and options() reach the Options dialog from a button, as
 * a player would.
 */
package org.valrenor.belote.ui;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jjoe64.graphview.GraphView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valrenor.belote.Card;
import org.valrenor.belote.ContractScore;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.GameSetStat;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.player.RandomPlayer;
import org.valrenor.belote.player.ReinforcedPlayer;
import org.valrenor.belote.ui.dialog.BidDialog;
import org.valrenor.belote.ui.dialog.ConfirmationDialog;
import org.valrenor.belote.ui.dialog.GameEndDialog;
import org.valrenor.belote.ui.dialog.OptionDialog;
import org.valrenor.belote.ui.stats.StatDbHelper;

/**
 * The end of a deal, its statistics and image, and the options, each reached from the app's start:
 * South passes and taps its cards, the AI seats play at level 1 and short sets are chosen in the
 * Options, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfDealTest {

	private TableHost host;
	private GameLoop gm;
	private Dialog menu;

	@Before
	public void start() {
		host = new TableHost();
		gm = host.activity.gm;
		// Read before anything else is clicked, because dialog() returns the latest dialog shown,
		// and here that is still the start menu.
		menu = host.dialog();
	}

	@After
	public void close() {
		// Pausing, stopping and destroying the activity ends this test's table before the next
		// test builds its own.
		host.close();
	}

	/** A scored deal ends in the six tabs; Continuer goes on, Revanche once the set is won starts a new one; a deal all passed opens nothing. */
	@Test
	public void endOfDeal() {
		quickSet("2");
		// The loop runs until each of the three outcomes has been seen at least once; the flags
		// only ever turn on.
		boolean continued = false, won = false, allPassed = false;
		while (!continued || !won || !allPassed) {
			// A count of every GameEndDialog shown so far, dismissed ones included, so an
			// all-passed deal can be shown to add none.
			long shown = endDialogs();
			GameEndDialog end = playDeal();
			if (end == null) {
				host.await(BidDialog.class);
				assertEquals("no dialog after a deal all passed", shown, endDialogs());
				allPassed = true;
				continue;
			}
			GameSet set = gm.getGameSet();
			Game deal = set.getLastAdded();
			assertEquals(6, ((TabLayout) end.findViewById(R.id.tab_layout)).getTabCount());
			// tMarque02 holds the points this one deal gives team 0/2, worked out again here with
			// ContractScore.
			assertEquals("" + new ContractScore(deal).finalScore(0), text(end, R.id.tMarque02));
			assertEquals("" + set.score13, text(end, R.id.tScorePartie13));
			Integer winner = set.winner();
			// The button's label turns to Revanche as soon as the set has a winner.
			assertEquals(winner == null ? "Continuer" : "Revanche", text(end, R.id.bCont));
			if (winner != null) {
				assertEquals(winner == 0 ? "Victoire! 😎" : "Défaite...😢", text(end, R.id.tBilan));
			}
			tab(end, 1);
			assertThat(texts(end), containsString("Enchères"));
			tab(end, 2);
			assertEquals(1, views(end, SurfaceView.class).size());
			tab(end, 3);
			GraphView graph = views(end, GraphView.class).get(0);
			// Series 0 peaks at team 0/2's set score; series 1 runs along x up to the number of
			// deals played.
			assertEquals(set.score02, graph.getSeries().get(0).getHighestValueY(), 0);
			assertEquals(set.gamePlayed.size(), graph.getSeries().get(1).getHighestValueX(), 0);
			tab(end, 4);
			// The table holds two rows beyond one per deal: after 3 deals, 5 rows.
			assertEquals(set.gamePlayed.size() + 2, views(end, TableLayout.class).get(0).getChildCount());
			tab(end, 5);
			assertThat(texts(end), containsString("Partie en cours"));
			end.findViewById(R.id.bCont).performClick();
			host.await(BidDialog.class);
			// A won set is replaced by a new GameSet once Revanche is pressed; otherwise the same
			// set goes on.
			assertEquals("a new set once won", winner != null, gm.getGameSet() != set);
			continued |= winner == null;
			won |= winner != null;
		}
	}

	/** The deals and the set are stored; the stats tab shows all sets, the last 20 and this one; Réinitialiser, once confirmed, empties both tables. */
	@Test
	public void statistics() {
		// The activity's own database, so the rows written here are the ones the stats tab reads.
		SQLiteDatabase db = host.activity.dbHelper.getWritableDatabase();
		GameSetStat earlier = new GameSetStat();
		earlier.singleGameCount = 5;
		// 21 sets of 5 deals from earlier days
		for (int i = 0; i < 21; i++) {
			// 21 sets of 5 deals each give 105 deals in all. The last 20 sets are 19 of these plus
			// the current one, so 95 deals before it.
			StatDbHelper.save(db, true, earlier);
		}
		quickSet("1");
		GameEndDialog end;
		// playDeal is called afresh on each pass. An all-passed deal returns null and is simply
		// followed by the next one; a scored deal is continued until the set has a winner, leaving
		// end on the winning deal's dialog.
		while ((end = playDeal()) == null || gm.getGameSet().winner() == null) {
			if (end != null) {
				end.findViewById(R.id.bCont).performClick();
			}
		}
		GameSet set = gm.getGameSet();
		int deals = set.gamePlayed.size();
		long scored = set.gamePlayed.stream().filter(g -> g.bestBid() != null).count();
		// Only deals with a bid are counted, and the 21 earlier sets add nothing to this count.
		assertEquals(scored, StatDbHelper.countSince(db, null));
		// Each earlier save counts as a set won by seat 0, so 21, plus 1 when South's team takes
		// this set.
		assertEquals(set.winner() == 0 ? 22 : 21, StatDbHelper.statsSince(db, null).wonFullGame[0]);
		tab(end, 5);
		// texts() puts "|" after every text view, so an empty cell shows up as "||".
		assertThat(texts(end), containsString("Parties jouées|Toutes les parties|||22|"));
		assertThat(texts(end), containsString("Nombre de donnes distribuées|Toutes les parties|||" + (105 + deals)
				+ "||20 dernières parties|||" + (95 + deals) + "||Partie en cours|||" + deals + "|"));
		OptionDialog options = options(end.findViewById(R.id.bOptions));
		tab(options, 3);
		views(options, TextView.class).stream().filter(v -> v.getText().toString().equals("Réinitialiser")).findFirst().get().performClick();
		AlertDialog confirm = host.await(ConfirmationDialog.class);
		// While the confirmation is still open, no row has been removed yet.
		assertEquals("nothing erased before the answer", scored, StatDbHelper.countSince(db, null));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The erase is checked only once the dialog has gone.
		host.until("the answer", () -> !confirm.isShowing());
		assertEquals(0, StatDbHelper.countSince(db, null));
		assertEquals(0, StatDbHelper.statsSince(db, null).wonFullGame[0]);
	}

	/** Partager, offered on the bids and tricks tabs, sends the 916x768 JPEG through a chooser with a readable FileProvider uri. */
	@Test
	public void share() throws IOException {
		// No deal count, so only the AI levels are changed and the set keeps its default length.
		quickSet(null);
		GameEndDialog end = playDeal();
		// Deals that everyone passed have no end dialog, so play goes on until one is scored.
		while (end == null) {
			end = playDeal();
		}
		View share = end.findViewById(R.id.bShare);
		boolean[] offered = new boolean[6];
		// tab() returns at once for the page already shown, so tab 0 comes last, reached from tab
		// 5.
		for (int i : new int[] {1, 2, 3, 4, 5, 0}) {
			tab(end, i);
			offered[i] = share.isEnabled();
		}
		// Partager is enabled only on the bids and tricks tabs.
		assertArrayEquals(new boolean[] {false, true, true, false, false, false}, offered);
		tab(end, 2);
		share.performClick();
		// The image is written to the cache's snapshots folder, the path the FileProvider uri
		// below points to.
		BufferedImage image = ImageIO.read(new File(host.activity.getCacheDir(), "snapshots/belote-coinchee-android.jpg"));
		assertEquals("916x768", image.getWidth() + "x" + image.getHeight());
		Intent chooser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("content://com.valrenor.belote/snapshots/belote-coinchee-android.jpg", uri.toString());
		// The same uri is also placed in the ClipData, next to EXTRA_STREAM.
		assertEquals(uri, send.getClipData().getItemAt(0).getUri());
		// Without the read grant, the receiving app could not open the content uri.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/** From the start menu and the end of a deal: levels, rules, the Points fields, which act on the next set, and 19749's fixed deals. */
	@Test
	public void options() {
		OptionDialog options = options(menu.findViewById(R.id.bEntryOption));
		tab(options, 1);
		TextView avatar = options.findViewById(R.id.tOptionsFunnyCharPlayer);
		TextView style = options.findViewById(R.id.tOptionsDescPlayer);
		assertEquals("👾", avatar.getText().toString());
		RatingBar east = options.findViewById(R.id.rPlayer1);
		east.setRating(0);
		// The rating is set back to 1, so level 1 is the lowest a seat can have; at level 1 the
		// seat plays with a RandomPlayer.
		assertEquals(1, east.getRating(), 0);
		assertTrue(gm.players[1] instanceof RandomPlayer);
		assertNotEquals("👾", avatar.getText().toString());
		assertThat(style.getText().toString(), containsString("n'importe comment"));
		((RatingBar) options.findViewById(R.id.rPlayer2)).setRating(2);
		assertTrue(gm.players[2] instanceof ReinforcedPlayer);
		assertThat(style.getText().toString(), containsString("Deep Learning"));
		((RatingBar) options.findViewById(R.id.rPlayer3)).setRating(1);
		assertTrue(gm.players[3] instanceof RandomPlayer);
		tab(options, 2);
		assertThat(texts(options), containsString("Fédération Française de Belote"));
		tab(options, 3);
		List<EditText> fields = views(options, EditText.class);
		type(fields.get(1), "0123");
		// Typed key by key, "0123" leaves "12": the leading 0 and the third digit are refused.
		assertEquals("12", fields.get(1).getText().toString());
		type(fields.get(1), "2");
		type(fields.get(0), "197490");
		// The target field keeps five digits, so the sixth key is dropped.
		assertEquals("19749", fields.get(0).getText().toString());
		options.findViewById(R.id.bClose).performClick();
		menu.findViewById(R.id.bEntryNew).performClick();
		GameSet set = gm.getGameSet();
		// The Points values take effect when Nouvelle partie starts the set.
		assertEquals(Integer.valueOf(19749), set.targetScore);
		host.await(BidDialog.class);
		// With these Points values, South is dealt a fixed hand; shownHand compares it as a bit
		// mask, whatever the order of the cards.
		assertEquals("GameLoop.dealScenario(2)", Card.hand("s7 s8 sJ dK sQ sK hK cK"), shownHand());
		GameEndDialog end = playDeal();
		options = options(end.findViewById(R.id.bOptions));
		tab(options, 3);
		// Toggling this switch in the middle of a set changes the next deal's cards, but the set
		// itself goes on.
		views(options, CheckBox.class).get(0).performClick();
		options.findViewById(R.id.bClose).performClick();
		end.findViewById(R.id.bCont).performClick();
		host.await(BidDialog.class);
		assertSame("the set goes on", set, gm.getGameSet());
		assertEquals("GameLoop.dealScenario(1)", Card.all('c'), shownHand());
	}

	/** Through the start menu's Options: the AI seats at level 1 and, given a count, a set of so many deals; then Nouvelle partie. */
	private void quickSet(String deals) {
		OptionDialog options = options(menu.findViewById(R.id.bEntryOption));
		tab(options, 1);
		for (RatingBar level : views(options, RatingBar.class)) {
			level.setRating(1);
		}
		if (deals != null) {
			tab(options, 3);
			views(options, CheckBox.class).get(0).performClick();
			type(views(options, EditText.class).get(1), deals);
		}
		options.findViewById(R.id.bClose).performClick();
		menu.findViewById(R.id.bEntryNew).performClick();
	}

	/** Plays South's part of a deal from its bid on: returns its GameEndDialog, or null when all passed. */
	private GameEndDialog playDeal() {
		host.await(BidDialog.class);
		GameSet set = gm.getGameSet();
		Game deal = gm.currentGame();
		// isShowing() matters because the latest dialog can still be the previous deal's dismissed
		// end dialog. A deal that everyone passed opens none, so it counts as ended once it is in
		// gamePlayed with no best bid.
		host.playUntil("the end of the deal", () -> host.dialog() instanceof GameEndDialog && host.dialog().isShowing() || deal.bestBid() == null && set.gamePlayed.contains(deal));
		// A null best bid means everyone passed, so there is no end dialog to return.
		return deal.bestBid() == null ? null : (GameEndDialog) host.dialog();
	}

	/** Taps a tab; the host draws no frames, so the test runs the pager's scroll as each frame would. */
	private void tab(Dialog dialog, int i) {
		ViewPager pager = views(dialog, ViewPager.class).get(0);
		// The pager cannot scroll before it has a width, so the dialog is first laid out by
		// running the looper.
		host.until("the dialog's layout", () -> pager.getWidth() > 0);
		if (pager.getCurrentItem() == i) {
			return;
		}
		boolean[] idle = {false};
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Records when the page change has settled, which ends the wait below.
				idle[0] = state == ViewPager.SCROLL_STATE_IDLE;
			}
		});
		((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(i).select();
		host.until("tab " + i, () -> {
			// Each step advances the pager's smooth scroll, as a drawn frame would on a device.
			pager.computeScroll();
			return idle[0];
		});
	}

	private OptionDialog options(View button) {
		button.performClick();
		// Waits until the Options dialog is the latest one and showing.
		return host.await(OptionDialog.class);
	}

	/** Types keys into an emptied field, one at a time. */
	private static void type(EditText field, String keys) {
		field.getText().clear();
		for (char key : keys.toCharArray()) {
			// Each key is appended on its own, so the field's input rules act on every key as it
			// comes, as when a person types.
			field.getText().append(key);
		}
	}

	private int shownHand() {
		int hand = 0;
		for (Card card : host.activity.view.shownCards) {
			// Empty hand slots add nothing; each card sets its own bit, so the result matches
			// Card.hand's mask.
			hand |= card == null ? 0 : card.mask;
		}
		return hand;
	}

	private static long endDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GameEndDialog).count();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String texts(Dialog dialog) {
		return TableHost.texts(dialog.getWindow().getDecorView());
	}

	private static <T> List<T> views(Dialog dialog, Class<T> type) {
		return TableHost.views(dialog.getWindow().getDecorView(), type);
	}
}
