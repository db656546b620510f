/*
 * Drives a GameLoop on its own thread through whole deals and checks the results from the finished
 * set. Each listener callback records the event's sequence and hands it to reportSequence on a
 * single-thread executor standing in for the UI thread. Requests addressed to seat 0 queue South's
 * answer on that same executor right after the report, so the answer always follows it. The loop
 * is opened with sequence 1 and stopped from the last gameEnded; the tests then check the set, the
 * cards played and any failure the loop reported or threw.
 */
package org.valrenor.belote.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.valrenor.belote.Annonce;
import org.valrenor.belote.Bid;
import org.valrenor.belote.Card;
import org.valrenor.belote.ContractScore;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.SearchSettings;

/**
 * Hosts a GameLoop the way the table view does: events come on the loop thread, each is reported
 * from a UI thread, and South answers its requests there with the first bid it may make, all its
 * annonces and the first legal card of its hand.
 */
public class GameLoopTest implements GameListener, BidListener, RoundListener
{
	/**
	 * Being single-threaded, the executor runs reports and answers in the order they were queued.
	 */
	private final ExecutorService ui = Executors.newSingleThreadExecutor();
	private final List<Long> sequences = new ArrayList<>();
	private final List<Card> southCards = new ArrayList<>();
	private final List<int[]> dealtHands = new ArrayList<>();
	private int cardsPlayed = 0;
	/**
	 * Each gameEnded decrements this counter; the loop is stopped when it reaches 0.
	 */
	private int dealsToPlay = 1;
	/**
	 * When set, South answers a card request with a bid, which makes the loop fail.
	 */
	private boolean southAnswersCardsWithBids = false;
	/**
	 * Written by callbacks and by the thread's exception handler, and read by the test after the
	 * join.
	 */
	private volatile Throwable problem;
	private volatile Throwable uncaught;

	private void report(final GameLoop game, final long sequence)
	{
		sequences.add(sequence);
		ui.execute(new Runnable()
		{
			@Override
			public void run()
			{
				game.reportSequence(sequence);
			}
		});
	}

	private void request(final GameLoop game, int playerId, long sequence, final Runnable southAnswer)
	{
		// A pending input is cancelled before the new request's sequence is reported.
		game.cancelPendingInput();
		report(game, sequence);
		// Only seat 0 is answered here; the loop handles the other seats itself.
		if (playerId == 0) ui.execute(southAnswer);
	}

	/**
	 * Runs the loop on its own thread, opened by sequence 1, until it ends.
	 */
	private void run(GameLoop loop) throws InterruptedException
	{
		loop.addGameListener(this);
		loop.addBidListener(this);
		loop.addRoundListener(this);
		Thread thread = new Thread(loop);
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable exception)
			{
				uncaught = exception;
			}
		});
		thread.start();
		// Sequence 1 lets the loop start; every later sequence comes from an event.
		loop.reportSequence(1);
		// A loop still running after 60 seconds fails the isAlive assertion instead of hanging the
		// test.
		thread.join(60_000);
		ui.shutdown();
		assertFalse(thread.isAlive());
	}

	@Test
	public void hostPlaysSouthThroughAWholeDeal() throws Exception
	{
		GameLoop loop = new GameLoop(0, new SearchSettings());
		run(loop);

		assertNull(problem);
		assertNull(uncaught);
		GameSet set = loop.getGameSet();
		assertEquals(1, set.gamePlayed.size());
		ContractScore score = new ContractScore(set.getLastAdded());
		assertEquals(score.finalScore(0), set.score02);
		assertEquals(score.finalScore(1), set.score13);
		assertEquals(32, cardsPlayed);
		assertEquals(8, southCards.size());
		// Sequences must run 2, 3, 4 and so on with no gaps, one for each event after the opening
		// 1.
		for (int i = 0; i < sequences.size(); i++) assertEquals(i + 2, (long) sequences.get(i));
	}

	@Test
	public void hiddenScenariosAreDealtFirst() throws Exception
	{
		GameLoop loop = new GameLoop(0, new SearchSettings());
		// With scenarioIndex 2, the first deal gives South the fixed hand asserted below, and the
		// second gives South all the clubs and seat 3 all the spades.
		loop.scenarioIndex = 2;
		dealsToPlay = 2;
		run(loop);

		assertNull(uncaught);
		assertEquals(Card.hand("s7 s8 sJ dK sQ sK hK cK"), dealtHands.get(0)[0]);
		assertEquals(Card.all('c'), dealtHands.get(1)[0]);
		assertEquals(Card.all('s'), dealtHands.get(1)[3]);
		assertEquals(2, loop.getGameSet().gamePlayed.size());
	}

	@Test
	public void failureDuringADealIsReportedAndEndsTheLoop() throws Exception
	{
		GameLoop loop = new GameLoop(0, new SearchSettings());
		southAnswersCardsWithBids = true;
		run(loop);

		// The failure is passed to problemMet and is also rethrown out of the loop thread wrapped
		// in another exception, and no deal is added to the set.
		assertTrue(problem instanceof ClassCastException);
		assertTrue(uncaught.getCause() instanceof ClassCastException);
		assertTrue(loop.getGameSet().gamePlayed.isEmpty());
	}

	@Override
	public void newGame(GameLoop game, long sequence)
	{
		// The hands array is cloned, so a later change to the game's array cannot alter the
		// recorded deal.
		dealtHands.add(game.currentGame().hands.clone());
		report(game, sequence);
	}

	@Override
	public void bidRequested(final GameLoop game, int currentBidder, long sequence)
	{
		request(game, currentBidder, sequence, new Runnable()
		{
			@Override
			public void run()
			{
				// South opens at 80 hearts when no bid has been made yet, and passes otherwise.
				game.provideBid(game.currentGame().bestBid() == null ? Bid.createStandard(0, 'h', 80) : Bid.createPass(0));
			}
		});
	}

	@Override
	public void bidMade(GameLoop game, Bid bid, boolean inOrder, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void bidPhaseEnded(GameLoop game, Game currentGame, Bid bestBid, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void preAnnonceRequested(final GameLoop game, int playerId, long sequence)
	{
		request(game, playerId, sequence, new Runnable()
		{
			@Override
			public void run()
			{
				game.provideAnnonces(Annonce.findAnnonce(game.currentGame().hand(0), null));
			}
		});
	}

	@Override
	public void preAnnonceMade(GameLoop game, int playerId, List<Annonce> passedAnnonces, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void annonceResolution(GameLoop game, int playerId, boolean annoncesDeclared, List<Annonce> success, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void cardRequested(final GameLoop game, int playerId, long sequence)
	{
		request(game, playerId, sequence, new Runnable()
		{
			@Override
			public void run()
			{
				if (southAnswersCardsWithBids)
				{
					game.provideBid(Bid.createPass(0));
					return;
				}
				Iterator<Card> hand = Card.iterator(game.currentGame().hand(0));
				Card card = hand.next();
				while (!game.currentGame().canPlay(card)) card = hand.next();
				game.providePlay(card);
			}
		});
	}

	@Override
	public void cardPlayed(GameLoop game, int round, int playerId, Card playedCard, long computationMs, long sequence)
	{
		cardsPlayed++;
		if (playerId == 0) southCards.add(playedCard);
		report(game, sequence);
	}

	@Override
	public void roundEnds(GameLoop game, int round, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void roundEnded(GameLoop game, int round, long sequence)
	{
		report(game, sequence);
	}

	@Override
	public void gameEnded(final GameLoop game, Game currentGame, final long sequence)
	{
		// Each deal but the last is simply reported, so the loop goes on to deal the next one.
		if (--dealsToPlay > 0)
		{
			report(game, sequence);
			return;
		}
		sequences.add(sequence);
		ui.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// stop is called before the sequence is reported, so the loop ends instead of
				// dealing again.
				game.stop();
				game.reportSequence(sequence);
			}
		});
	}

	@Override
	public void problemMet(GameLoop game, Throwable exception)
	{
		problem = exception;
	}
}
