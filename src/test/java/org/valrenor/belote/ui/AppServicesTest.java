package org.valrenor.belote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrenor.belote.Card;
import org.valrenor.belote.ContractScore;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.player.AbstractPlayer;
import org.valrenor.belote.player.Choice;
import org.valrenor.belote.ui.dialog.BadGameDialog;
import org.valrenor.belote.ui.dialog.BidDialog;
import org.valrenor.belote.ui.dialog.GameEndDialog;
import org.valrenor.belote.ui.dialog.GameStartDialog;
import org.valrenor.belote.ui.dialog.InfoDialog;
import org.valrenor.belote.ui.dialog.OptionDialog;
import org.valrenor.belote.ui.dialog.PleaseShareDialog;
import org.valrenor.belote.ui.stats.StatDbHelper;

/**
 * From the app's start, as a person reaches them: the bad-move report, save and resume, the rating
 * and sharing prompts, and a failure of the table's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void badMoveReportMailsTheDealOfALevel3Card() throws Exception {
		TableHost host = new TableHost();
		Dialog menu = host.dialog();
		// East stays at level 3, North and West go to level 1; the report switch on.
		OptionDialog options = options(host, menu.findViewById(R.id.bEntryOption), R.id.rPlayer2, R.id.rPlayer3);
		reportSwitch(host, options).performClick();
		options.findViewById(R.id.bClose).performClick();
		menu.findViewById(R.id.bEntryNew).performClick();

		GameEndDialog end = host.playUntil("the end of the deal", () -> host.dialog() instanceof GameEndDialog);
		ViewPager pages = end.findViewById(R.id.pagerGameEnd);
		pages.setCurrentItem(2);
		host.until("the tricks tab", () -> first(pages, SurfaceView.class) != null);
		SurfaceView tricks = first(pages, SurfaceView.class);
		shadowOf(tricks).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, 1080, 1600);
		// Rows of 200 px are the tricks; columns are the seats, East's just left of the middle.
		TableHost.tap(tricks, 535, 100);
		BadGameDialog report = host.await(BadGameDialog.class);
		((EditText) report.findViewById(R.id.eBadGame)).setText("Est aurait dû couper");
		report.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Intent mail = started(host);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Est aurait dû couper"));
		assertTrue(text, text.contains(host.activity.gm.currentGame().saveAsString()));
		Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.valrenor.belote", image.getAuthority());
		// The provider's snapshots/ path is the cache's: a JPEG file.
		byte[] jpeg = Files.readAllBytes(new File(app.getCacheDir(), image.getPath()).toPath());
		assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));

		// North's card (level 1): the info message; the last trick: nothing.
		TableHost.tap(tricks, 545, 100);
		assertTrue(TableHost.texts(host.await(InfoDialog.class).getWindow().getDecorView()).contains("niveau 3"));
		Dialog info = host.dialog();
		TableHost.tap(tricks, 535, 1500);
		assertSame(info, host.dialog());
		// With the switch off, no card can be reported.
		options = options(host, end.findViewById(R.id.bOptions));
		reportSwitch(host, options).performClick();
		options.findViewById(R.id.bClose).performClick();
		TableHost.tap(tricks, 535, 100);
		assertSame(options, host.dialog());
		host.close();
	}

	@Test
	public void setSavedOnSouthsCardResumesWithContinuer() {
		TableHost host = new TableHost();
		host.newSet();
		// Until South is asked for a card, from the second trick on, in a trick another seat led.
		host.playUntil("South's turn after a lead", () -> {
			Game g = host.activity.gm.currentGame();
			return g != null && g.currentRound >= 1 && g.currentRound < 8 && g.currentPlayerId == 0 && g.currentFirstPlayerId != 0;
		});
		Game game = host.activity.gm.currentGame();
		host.close();
		// South's last card was saved as it was played; the lead since, and leaving the app, wrote nothing.
		GameSet set = saved();
		assertEquals(game.hands[0], set.getCurrentGame().hands[0]);
		assertNull(set.getCurrentGame().rounds[game.currentRound][game.currentFirstPlayerId]);

		TableHost again = new TableHost();
		Dialog menu = again.dialog();
		assertTrue(menu.findViewById(R.id.bEntryCont).isEnabled());
		GameSet resumed = again.activity.gm.getGameSet();
		assertEquals(set, resumed);
		menu.findViewById(R.id.bEntryCont).performClick();
		// The deal goes on from South's last card to the end of the trick it was left in.
		again.playUntil("the next trick", () -> resumed.getCurrentGame().currentRound > game.currentRound);
		again.close();
	}

	/** Leaving while an auction is open: the next start resumes from the end of the deal before. */
	@Test
	public void leavingDuringTheAuctionResumesFromTheDealBefore() {
		TableHost host = new TableHost();
		host.newSet();
		GameEndDialog end = host.playUntil("the end of a deal", () -> host.dialog() instanceof GameEndDialog);
		GameSet set = saved();
		end.findViewById(R.id.bCont).performClick();
		// South bids hearts when asked, unless a seat before it has made that impossible.
		host.await(BidDialog.class).findViewById(R.id.bHeart).performClick();
		Game game = host.activity.gm.currentGame();
		host.until("a bid", () -> game.bestBid() != null);
		assertEquals(' ', game.trump());
		host.close();

		TableHost again = new TableHost();
		GameSet resumed = again.activity.gm.getGameSet();
		assertEquals(set, resumed);
		again.dialog().findViewById(R.id.bEntryCont).performClick();
		again.playUntil("the end of the next deal", () -> again.dialog() instanceof GameEndDialog);
		Game deal = resumed.getLastAdded();
		assertNotEquals(' ', deal.trump());
		assertEquals(set.score02 + new ContractScore(deal).finalScore(0), resumed.score02);
		again.close();
	}

	@Test
	public void ratePromptAfterTenDealsSharesRatesAndStops() {
		storeDeals(10);
		TableHost host = new TableHost();
		PleaseShareDialog prompt = host.await(PleaseShareDialog.class);
		prompt.findViewById(R.id.bPleaseShareApplication).performClick();
		Intent chooser = started(host);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));
		prompt.findViewById(R.id.bPleaseLater).performClick();
		// Sharing put the next prompt 10 deals later.
		host = restart(host);
		assertMenuAlone(host);
		storeDeals(10);
		host = restart(host);
		prompt = host.await(PleaseShareDialog.class);
		prompt.findViewById(R.id.bPleaseRate).performClick();
		Intent rate = started(host);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
		assertFalse(prompt.isShowing());
		storeDeals(10);
		TableHost last = restart(host);
		assertMenuAlone(last);

		// The banner of the deal's end opens the memory game's page.
		Dialog menu = last.dialog();
		OptionDialog options = options(last, menu.findViewById(R.id.bEntryOption), R.id.rPlayer1, R.id.rPlayer2, R.id.rPlayer3);
		options.findViewById(R.id.bClose).performClick();
		menu.findViewById(R.id.bEntryNew).performClick();
		GameEndDialog end = last.playUntil("the end of the deal", () -> last.dialog() instanceof GameEndDialog);
		ViewPager pages = end.findViewById(R.id.pagerGameEnd);
		pages.setCurrentItem(3);
		last.until("the banner tab", () -> first(pages, ImageView.class) != null);
		first(pages, ImageView.class).performClick();
		assertEquals("market://details?id=arty.memory", started(last).getDataString());
		last.close();
	}

	@Test
	public void ratePromptWaitsForTenDealsAndNeverShowsAfterNePlusDemander() {
		storeDeals(9);
		TableHost host = new TableHost();
		assertMenuAlone(host);
		storeDeals(1);
		host = restart(host);
		host.await(PleaseShareDialog.class).findViewById(R.id.bPleaseDontAsk).performClick();
		storeDeals(10);
		host = restart(host);
		assertMenuAlone(host);
		host.close();
	}

	@Test
	public void failureOfTheTableThreadIsToldAndTheAppLivesOn() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> uncaught.add(exception));
		try {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			TableHost host = new TableHost();
			Set<Thread> table = new HashSet<>(Thread.getAllStackTraces().keySet());
			table.removeAll(before);
			table.removeIf(thread -> !thread.getName().equals("table"));
			// East fails as soon as it has a card to play.
			host.activity.gm.players[1] = new AbstractPlayer() {
				@Override
				protected Card choose(Game g, int initialPosition, Choice c) {
					throw new IllegalStateException("East lost its cards");
				}
			};
			host.newSet();
			InfoDialog info = host.playUntil("the failure told", () -> host.dialog() instanceof InfoDialog);
			assertTrue(TableHost.texts(info.getWindow().getDecorView()).contains("East lost its cards"));
			assertEquals(1, table.size());
			Thread thread = table.iterator().next();
			thread.join(10_000);
			assertFalse(thread.isAlive());
			assertTrue(uncaught.toString(), uncaught.isEmpty());
			assertFalse(host.activity.isFinishing());
			host.close();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(former);
		}
	}

	/** Opens the options with the given button and puts the given players' rating bars at level 1. */
	private static OptionDialog options(TableHost host, View button, int... levelOne) {
		button.performClick();
		OptionDialog options = host.await(OptionDialog.class);
		ViewPager pager = options.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		host.until("the players tab", () -> options.findViewById(R.id.rPlayer1) != null);
		for (int id : levelOne) {
			((RatingBar) options.findViewById(id)).setRating(1);
		}
		return options;
	}

	/** The report switch, on the Points tab of the options. */
	private static CheckBox reportSwitch(TableHost host, OptionDialog options) {
		ViewPager pager = options.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		String title = "Pouvoir signaler les coups mal joués";
		host.until("the points tab", () -> find(pager, title) != null);
		return first((ViewGroup) find(pager, title).getParent(), CheckBox.class);
	}

	/** Waits for the next activity the app starts. */
	private Intent started(TableHost host) {
		Intent[] intent = new Intent[1];
		host.until("an activity started", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** The game set as read back from the app's files dir, or null. */
	private GameSet saved() {
		File[] files = app.getFilesDir().listFiles();
		for (File file : files == null ? new File[0] : files) {
			GameSet set = GameSet.loadFromDisk(file);
			if (set != null) {
				return set;
			}
		}
		return null;
	}

	/** Adds finished deals to the statistics, as the end of each deal does. */
	private void storeDeals(int count) {
		StatDbHelper helper = new StatDbHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int i = 0; i < count; i++) {
			StatDbHelper.save(db, true);
		}
		helper.close();
	}

	private static TableHost restart(TableHost host) {
		host.close();
		return new TableHost();
	}

	private static void assertMenuAlone(TableHost host) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.dialog() instanceof GameStartDialog);
	}

	private static <T extends View> T first(View root, Class<T> type) {
		List<T> found = TableHost.views(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The text view showing the given text under root. */
	private static TextView find(View root, String text) {
		return TableHost.views(root, TextView.class).stream().filter(v -> v.getText().toString().equals(text)).findFirst().orElse(null);
	}
}
