package org.valrenor.belote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrenor.belote.Annonce;
import org.valrenor.belote.Bid;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.game.RoundListener;
import org.valrenor.belote.ui.DeckView.CardState;
import org.valrenor.belote.ui.dialog.AnnoncesDialog;
import org.valrenor.belote.ui.dialog.BidDialog;
import org.valrenor.belote.ui.dialog.BidRecapDialog;
import org.valrenor.belote.ui.dialog.GameEndDialog;
import org.valrenor.belote.ui.dialog.GameStartDialog;
import org.valrenor.belote.ui.dialog.InfoDialog;
import org.valrenor.belote.ui.dialog.ShowAnnonceDialog;

/**
 * Through BeloteActivity: the start menu, South's bids, annonces and cards, the AI
 * seats' answers, the end of a deal and the review of the bids. The deals are GameLoop's fixed
 * scenarios, whose AI bids are known.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

	private TableHost host;
	private GameTableView view;
	/** How often the table has asked South for a card. */
	private volatile int southAsked;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	/** Starts the app and, from Nouvelle partie, a set whose deals count down from this scenario. */
	private Game deal(int scenario) {
		host = new TableHost();
		view = host.activity.view;
		host.activity.gm.scenarioIndex = scenario;
		host.activity.gm.addRoundListener(new RoundListener() {
			public void preAnnonceRequested(GameLoop game, int playerId, long sequence) {}
			public void preAnnonceMade(GameLoop game, int playerId, List<Annonce> annonces, long sequence) {}
			public void annonceResolution(GameLoop game, int playerId, boolean declared, List<Annonce> annonces, long sequence) {}
			public void cardRequested(GameLoop game, int playerId, long sequence) {
				// Heard after the table's own listener, which has then taken the request.
				if (playerId == 0) {
					southAsked++;
				}
			}
			public void cardPlayed(GameLoop game, int round, int playerId, Card card, long ms, long sequence) {}
			public void roundEnds(GameLoop game, int round, long sequence) {}
		});
		host.newSet();
		host.until("the deal", () -> game() != null && game().hand(0) != 0);
		return game();
	}

	private Game game() {
		return host.activity.gm.currentGame();
	}

	/** Clicks a button as a person can: an enabled one. */
	private static void click(Dialog dialog, int id) {
		assertTrue("enabled " + dialog.getContext().getResources().getResourceEntryName(id), enabled(dialog, id));
		dialog.findViewById(id).performClick();
	}

	private static boolean enabled(Dialog dialog, int id) {
		return dialog.findViewById(id).isEnabled();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void tap(float x, float y) {
		TableHost.tap(view, x, y);
	}

	/** Taps a card of South's hand where the next card does not cover it. */
	private void tap(Card card) {
		int slot = Arrays.asList(view.shownCards).indexOf(card);
		int w = view.cardWidth(CardState.HAND);
		double angle = Math.toRadians(view.positions[slot][2]);
		// 30% of a width left of the card's centre, along the tilted card.
		float dx = -0.3f * w;
		tap((float) (view.positions[slot][0] + w / 2f + dx * Math.cos(angle)), (float) (view.positions[slot][1] + view.cardHeight(CardState.HAND) / 2f + dx * Math.sin(angle)));
	}

	private void southToPlay(int trick) {
		host.until("South asked for card " + (trick + 1), () -> southAsked > trick);
	}

	@Test
	public void start() {
		host = new TableHost();
		Dialog menu = host.dialog();
		assertTrue(menu instanceof GameStartDialog && menu.isShowing());
		assertFalse("Continuer with no set in progress", enabled(menu, R.id.bEntryCont));
		click(menu, R.id.bEntryNew);
		host.until("South's 8 cards on the table", () -> game() != null && !Arrays.asList(host.activity.view.shownCards).contains(null));
		assertFalse(menu.isShowing());
		assertEquals(new HashSet<>(Card.sortedHand(null, game().hand(0))), new HashSet<>(Arrays.asList(host.activity.view.shownCards)));

		TableHost other = new TableHost();
		other.dialog().onBackPressed();
		other.until("Back on the menu closing the app", () -> other.activity.isFinishing());
		other.close();
	}

	@Test
	public void bidding() {
		// The final fixed deal, South first: West overbids South, North raises to 160.
		Game game = deal(-1);
		BidDialog first = host.await(BidDialog.class);
		assertFalse("Coinche with no contract", enabled(first, R.id.bCoinche));
		click(first, R.id.bBidPlus);
		assertEquals("90", text(first, R.id.bidTxt));
		click(first, R.id.bDiamond);

		BidDialog second = host.await(BidDialog.class);
		assertEquals(new Bid(0, 90, 'd'), game.bids().get(0));
		assertEquals(3, game.bestBid().playerId);
		click(second, R.id.bBidMinus);
		assertEquals("no bid under West's 100 + 10", "110", text(second, R.id.bidTxt));
		click(second, R.id.bPass);

		BidDialog third = host.await(BidDialog.class);
		assertTrue(game.bids().get(4).isPass() && game.bids().get(4).playerId == 0);
		assertEquals(2, game.bestBid().playerId);
		assertFalse("Coinche on the partner's contract", enabled(third, R.id.bCoinche));
		click(third, R.id.bPass);

		click(host.await(BidRecapDialog.class), R.id.bReady);
		southToPlay(0);
		assertEquals('d', game.trump());
	}

	@Test
	public void coinche() {
		// Fixed deal 1, East first: East bids capot in diamonds, North and West pass.
		Game game = deal(1);
		BidDialog dialog = host.await(BidDialog.class);
		assertTrue(game.bestBid().isCapot());
		for (int id : new int[] {R.id.bClub, R.id.bDiamond, R.id.bHeart, R.id.bSpade, R.id.bidAmount, R.id.bBidMinus, R.id.bBidPlus}) {
			assertFalse("no bid over a capot", enabled(dialog, id));
		}
		click(dialog, R.id.bCoinche);
		host.await(BidRecapDialog.class);
		Bid coinche = game.bids().get(3);
		assertTrue(coinche.isCoinche() && coinche.playerId == 0 && coinche.contre == game.bids().get(0));
		assertEquals(coinche, game.bestBid());
	}

	@Test
	public void annonces() {
		// Fixed deal 3: South holds two tierces in spades and passes twice.
		Game game = deal(3);
		click(host.await(BidDialog.class), R.id.bPass);
		click(host.await(BidDialog.class), R.id.bPass);
		click(host.await(BidRecapDialog.class), R.id.bReady);
		ShowAnnonceDialog dialog = host.await(ShowAnnonceDialog.class);
		List<CheckBox> boxes = TableHost.views(dialog.findViewById(R.id.lSAannonces), CheckBox.class);
		assertEquals(2, boxes.size());
		boxes.get(0).performClick();
		click(dialog, R.id.bSAReady);
		host.until("South's annonces in the game", () -> game.annonces.annonces[0] != null);
		assertEquals(1, game.annonces.annonces[0].size());
		assertEquals(Annonce.findAnnonce(game.hand(0), null).get(1).saveAsString(), game.annonces.annonces[0].get(0).saveAsString());
	}

	@Test
	public void play() {
		// Fixed deal 2: East takes at 90 clubs and leads.
		Game game = deal(2);
		BidDialog bid = host.await(BidDialog.class);
		tap(view.width - 10, 10);
		assertFalse("the review while South bids", host.dialog() instanceof AnnoncesDialog);
		click(bid, R.id.bPass);
		click(host.await(BidRecapDialog.class), R.id.bReady);
		click(host.await(ShowAnnonceDialog.class), R.id.bSAReady);
		southToPlay(0);
		assertEquals("the hand sorted with trump", Card.sortedHand(game.trump(), game.hand(0)), Arrays.asList(view.shownCards));

		tap(view.width - 10, 10);
		AnnoncesDialog review = host.await(AnnoncesDialog.class);
		StringBuilder shown = new StringBuilder();
		for (TextView line : TableHost.views(review.findViewById(R.id.lSAnnonces), TextView.class)) {
			shown.append(line.getText()).append('\n');
		}
		assertTrue(shown.toString(), shown.toString().contains("Est 90♣"));
		click(review, R.id.bAnnonces);

		boolean illegalTried = false;
		for (int trick = 0; trick < 8; trick++) {
			int t = trick;
			southToPlay(t);
			Card legal = null;
			Card illegal = null;
			for (Card card : view.shownCards) {
				if (card != null && game.canPlay(card)) {
					legal = card;
				} else if (card != null) {
					illegal = card;
				}
			}
			if (illegal != null && !illegalTried) {
				// Were it taken, the table would fail on it and South's next tap would be too late.
				tap(illegal);
				illegalTried = true;
			}
			tap(legal);
			host.until("South's card on the table", () -> game.rounds[t][0] != null || host.dialog() instanceof InfoDialog);
			assertEquals(legal, game.rounds[t][0]);
		}
		assertTrue(illegalTried);
		host.await(GameEndDialog.class);
		assertEquals(162, game.score02 + game.score13);
	}

	/** South's card flies to the board as cardPlayed starts it; the end of its flight is told once. */
	@Test
	public void playedCardFlightEndsOnce() {
		host = new TableHost();
		view = host.activity.view;
		Card card = Card.get("hA");
		Drawable face = CardDeck.getDrawable(card, host.activity);
		face.setBounds(view.positions[0][0], view.positions[0][1], view.positions[0][0] + view.cardWidth(CardState.HAND), view.positions[0][1] + view.cardHeight(CardState.HAND));
		int[] ends = {0};
		new RotableMovableDrawable(host.activity, () -> {}, () -> ends[0]++, face, card, view.positions[0][2], view.width / 2, view.height / 2, 0,
				view.cardWidth(CardState.BOARD), view.cardHeight(CardState.BOARD), 0, GameTableView.delayAfterSimpleMessage / 8).start(100);
		host.until("the end of the flight", () -> ends[0] > 0);
		assertEquals(1, ends[0]);
	}
}
