/*
 * Runs a four-seat belote match on its own thread: run starts games in a GameSet, collects bids
 * until one is accepted, plays turns until round 8, then scores the game. Each event goes to the
 * registered listeners, and the loop then blocks until that event's sequence number comes back
 * through reportSequence, so listeners control the pace of play. Seat 0 is a ReplyWaiter that
 * receives its input through the provide methods, and seats 1–3 are created from the levels in the
 * settings. For seats 1–3, the next card may be computed ahead on a one-thread executor while
 * listeners are still handling the previous play. stop ends the loop by making whatever wait is in
 * progress throw StoppedException.
 */
package org.valrenor.belote.game;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Bid;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.SearchSettings;
import org.valrenor.belote.player.AbstractPlayer;
import org.valrenor.belote.player.PlayerFactory;

public class GameLoop implements Runnable
{
	/**
	 * Read by every wait and by run's loop condition; only stop sets it.
	 */
	private volatile boolean stopped = false;

	/**
	 * The index is the seat id that the game uses as currentPlayerId.
	 */
	public final AbstractPlayer[] players = new AbstractPlayer[4];
	/**
	 * One worker with a one-slot queue. playTurn uses up the outstanding future before it submits
	 * the next, so at most one precomputed card is pending. shutdownNow in stop interrupts the
	 * worker and makes later submits throw RejectedExecutionException.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.DAYS, new ArrayBlockingQueue<>(1));
	/**
	 * The card being computed ahead for the player now to move, or null when that player must be
	 * asked on the loop thread.
	 */
	private volatile Future<Card> cardFuture = null;

	/**
	 * Copy-on-write lists let other threads add or clear listeners while the loop iterates over a
	 * snapshot.
	 */
	private final List<GameListener> gameListeners = new CopyOnWriteArrayList<>();
	private final List<RoundListener> roundListeners = new CopyOnWriteArrayList<>();
	private final List<BidListener> bidListeners = new CopyOnWriteArrayList<>();

	/**
	 * Starts at 1 and each fire method pre-increments it, so the first listener event carries 2;
	 * the value 1 is used by the start-up wait in run.
	 */
	private final AtomicLong eventSequence = new AtomicLong(1);
	/**
	 * The highest sequence reported back. It only ever rises, and it is also the monitor that
	 * waits and notifications use.
	 */
	private final AtomicLong completedSequence = new AtomicLong(0);

	/**
	 * A non-zero value makes run deal fixed hands through dealScenario, counting down by one per
	 * game until 0 switches back to dealDeck.
	 */
	public volatile int scenarioIndex = 0;

	private volatile GameSet gameSet;

	public final SearchSettings settings;

	public GameLoop(int firstPlayer, SearchSettings settings)
	{
		this(createGameSet(firstPlayer, settings), settings);
	}

	public GameLoop(GameSet gameSet, SearchSettings settings)
	{ 
		this.gameSet = gameSet;
		this.settings = settings;

		// Seat 0 must stay a ReplyWaiter because the provide methods and cancelPendingInput cast
		// it.
		players[0] = new ReplyWaiter(this);
		players[1] = PlayerFactory.create(settings.player1Level);
		players[2] = PlayerFactory.create(settings.player2Level);
		players[3] = PlayerFactory.create(settings.player3Level);
	}

	private void fireRoundEnded()
	{
		if (!gameListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			// Reports currentRound - 1, which is one less than the round number passed to
			// fireRoundEnds immediately afterwards.
			for (GameListener gameListener : gameListeners) gameListener.roundEnded(this, currentGame().currentRound - 1, sequence);
			awaitEvent("round ended", sequence);
		}
	}
	private void fireRoundEnds(int round)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.roundEnds(this, round, sequence);
			awaitEvent("round ends " + round, sequence);
		}
	}

	/**
	 * The callable reads currentGame() and the current player when it runs on the worker, not when
	 * it is submitted.
	 */
	private Future<Card> requestCardAsync()
	{
		Callable<Card> futureCard = new Callable<Card>()
		{
			@Override
			public Card call()
			{
				return players[currentGame().currentPlayerId].play(currentGame());
			}
		};

		try
		{
			return executor.submit(futureCard);
		}
		catch (RejectedExecutionException exception)
		{
			// stop has shut the executor down.
			throw new StoppedException();
		}
	}

	private void awaitEvent(String label, long sequence)
	{
		// Blocks the loop thread until completedSequence reaches the given sequence. If
		// reportSequence is never called, the loop stays here until stop.
		waitForSequence(label, sequence, 50_000_000L);
	}

	// blocks until the listeners have reported the given sequence, or the loop is stopped
	private void waitForSequence(String label, long sequence, long retryAfterMs)
	{
		synchronized (completedSequence)
		{
			// The timed wait rechecks stopped at least once a second, because stop sets the flag
			// without notifying this monitor.
			while (completedSequence.get() < sequence && !stopped)
			{
				try
				{
					completedSequence.wait(1000);
				}
				catch (InterruptedException exception)
				{
					// Interrupting the loop thread ends it the same way stop does.
					throw new StoppedException();
				}
			}
		}

		// Checked after the loop so that a stop arriving during the wait ends the run even if the
		// sequence was also reached.
		if (stopped) throw new StoppedException();
	}

	/**
	 * Used only in round 0: each player is asked for pre-annonces before its card, the result is
	 * registered with the game, and listeners are told before and after.
	 */
	private void requestAnnonces()
	{
		int playerId = currentGame().currentPlayerId;
		firePreAnnonceRequested(playerId);

		List<Annonce> annonces = players[currentGame().currentPlayerId].findAnnonces(currentGame());

		currentGame().registerAnnonce(annonces);
		firePreAnnonceMade(playerId, annonces);
	}

	private void resolveAnnonces()
	{
		boolean annoncesDeclared = currentGame().annonces.hasAnnonce();
		// Seats are reported in order starting from initialFirstPlayer and wrapping with % 4; for
		// example, starting at 2 gives 2, 3, 0, 1.
		int playerId = currentGame().initialFirstPlayer();
		for (int i = 0; i < 4; i++)
		{
			fireAnnonceResolution(playerId, annoncesDeclared, currentGame().annonces.annonces[playerId]);
			playerId++;
			playerId %= 4;
		}
	}

	/**
	 * Returns the verdict of registerBid. run keeps calling this until a bid is accepted, and
	 * listeners are also shown rejected bids.
	 */
	private boolean requestBid()
	{
		int playerId = currentGame().currentPlayerId;
		fireBidRequested(playerId);

		Bid bid = players[currentGame().currentPlayerId].bid(currentGame(), gameSet, settings.verbose);
		boolean bidAccepted = currentGame().registerBid(bid);
		fireBidMade(playerId, bid, bidAccepted);
		return bidAccepted;
	}

	private static GameSet createGameSet(int firstPlayer, SearchSettings settings)
	{
		// In points mode, builds a target-score set from pointLimit; otherwise builds a
		// target-game-count set from gameCount.
		return settings.pointsMode ? GameSet.createTargetScore(firstPlayer, settings.pointLimit): GameSet.createTargetGameCt(firstPlayer, settings.gameCount);
	}

	private void playTurn()
	{
		int playerId = currentGame().currentPlayerId;
		int currentRound = currentGame().currentRound;
		// Annonces are gathered before each card of round 0 and resolved once in round 1, when
		// positionInRound() is 1, before that card is requested.
		if (currentRound == 0) requestAnnonces();
		if (currentRound == 1 && currentGame().positionInRound() == 1) resolveAnnonces();

		fireCardRequested(currentRound, playerId);

		Card card;
		// Timing starts here, so any time a precomputed card already spent on the executor is not
		// counted.
		long startTimeMs = System.currentTimeMillis(); 
		try
		{
			// Uses the card computed ahead when there is one; otherwise the current player
			// computes it on this thread, and for seat 0 that means going through ReplyWaiter.
			card = cardFuture != null ? cardFuture.get(): players[currentGame().currentPlayerId].play(currentGame());
		}
		catch (StoppedException exception)
		{
			throw exception;
		}
		catch (Throwable exception)
		{
			// After stop, the cancelled or interrupted computation ends the loop like any stop.
			if (stopped) throw new StoppedException();
			// Any other failure, including an ExecutionException from the future, is reported to
			// game listeners and rethrown. This ends run, because run catches only
			// StoppedException.
			fireProblemMet(exception);
			throw new RuntimeException(exception);
		}
		long durationMs = System.currentTimeMillis() - startTimeMs; 
		currentGame().registerPlay(card);

		// Starts computing the next player's card while listeners handle cardPlayed. It skips this
		// when seat 0 is next, during rounds 0 and 1 where annonce steps run between cards, and
		// from round 8 on. For example, if seat 2 moves next in round 3, its card is submitted now
		// and collected by the next playTurn.
		cardFuture = currentGame().currentPlayerId == 0 || currentGame().currentRound <= 1 || currentGame().currentRound >= 8 ? null : requestCardAsync();

		fireCardPlayed(currentRound, playerId, card, durationMs);

		// Play has come back to the player who leads the round, so a round has just been
		// completed.
		if (currentGame().currentPlayerId == currentGame().currentFirstPlayerId)
		{
			fireRoundEnded();
			fireRoundEnds(currentGame().currentRound);
		}
	}

	private void fireAnnonceResolution(int playerId, boolean annoncesDeclared, List<Annonce> annonces)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.annonceResolution(this, playerId, annoncesDeclared, annonces, sequence);
			awaitEvent("annonce resolution for " + playerId, sequence);
		}
	}

	private void fireBidPhaseEnded()
	{
		if (!gameListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (GameListener gameListener : gameListeners) gameListener.bidPhaseEnded(this, currentGame(), currentGame().bestBid(), sequence);
			awaitEvent("bid ended", sequence);
		}
	}

	private void fireBidMade(int playerId, Bid bid, boolean bidAccepted)
	{
		if (!bidListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (BidListener bidListener : bidListeners) bidListener.bidMade(this, bid, bidAccepted, sequence);
			awaitEvent("bid from " + playerId + ", " + bid, sequence);
		}
	}

	private void fireBidRequested(int playerId)
	{
		if (!bidListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (BidListener bidListener : bidListeners) bidListener.bidRequested(this, playerId, sequence);
			awaitEvent("bid requested, player " + playerId, sequence);
		}
	}

	private void fireCardPlayed(int round, int playerId, Card card, long durationMs)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.cardPlayed(this, round, playerId, card, durationMs, sequence);
			awaitEvent("round " + playerId + ", " + card, sequence);
		}
	}

	private void fireCardRequested(int round, int playerId)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.cardRequested(this, playerId, sequence);
			awaitEvent("round " + round + ", pId=" + playerId, sequence);
		}
	}

	private void fireGameEnded()
	{
		if (!gameListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (GameListener gameListener : gameListeners) gameListener.gameEnded(this, currentGame(), sequence);
			awaitEvent("game ended", sequence);
		}
	}

	private void fireNewGame()
	{
		if (!gameListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (GameListener gameListener : gameListeners) gameListener.newGame(this, sequence);
			awaitEvent("new game", sequence);
		}
	}

	private void firePreAnnonceMade(int playerId, List<Annonce> annonces)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.preAnnonceMade(this, playerId, annonces, sequence);
			awaitEvent("annonce from " + playerId, sequence);
		}
	}
	private void firePreAnnonceRequested(int playerId)
	{
		if (!roundListeners.isEmpty())
		{
			long sequence = eventSequence.incrementAndGet();
			for (RoundListener roundListener : roundListeners) roundListener.preAnnonceRequested(this, playerId, sequence);
			awaitEvent("annonce requested, player " + playerId, sequence);
		}
	}

	private void fireProblemMet(Throwable exception)
	{
		if (!gameListeners.isEmpty())
		{
			// Uses up a sequence number without waiting for it; problemMet carries no sequence,
			// and playTurn throws right after this call.
			eventSequence.incrementAndGet();
			for (GameListener gameListener : gameListeners) gameListener.problemMet(this, exception);
		}
	}

	// deals fixed test hands
	public void dealScenario(int scenarioIndex)
	{
		if (scenarioIndex == 1)
		{
			// just 8 each
			currentGame().hands[0] = Card.all('c');
			currentGame().hands[1] = Card.all('d');
			currentGame().hands[2] = Card.all('h');
			currentGame().hands[3] = Card.all('s');
		}
		else if (scenarioIndex == 2)
		{
			currentGame().hands[0] = Card.hand("s7 s8 sJ dK sQ sK hK cK");
			currentGame().hands[1] = Card.hand("c8 c9 cT cJ cQ dT cA h7");
			currentGame().hands[2] = Card.hand("dJ dQ s9 d8 d9 h9 c7 hT");
			currentGame().hands[3] = Card.hand("hJ hQ h8 hA sT sA dA d7");
		}
		else if (scenarioIndex == 3)
		{
			currentGame().hands[0] = Card.hand("s7 s8 s9 sJ sQ sK h8 hT");
			currentGame().hands[1] = Card.hand("c8 c9 cT cJ cQ dT cA h7");
			currentGame().hands[2] = Card.hand("dJ dQ dK d8 d9 h9 c7 cK");
			currentGame().hands[3] = Card.hand("hJ hQ hK hA sT sA dA d7");
		}
		else if (scenarioIndex == 4)
		{
			// From scenario 4 on, a fresh Game replaces the current one before its hands are set.
			// Scenarios 1–3 overwrite the hands of the game that newGameInSet just created.
			gameSet.setGame(new Game(0, true));
			currentGame().hands[0] = Card.hand("s7 s8 cT sJ sQ sK h8 hT");
			currentGame().hands[1] = Card.hand("c8 c9 s9 cJ cQ dT cA h7");
			currentGame().hands[2] = Card.hand("dJ dQ dK d8 d9 h9 c7 cK");
			currentGame().hands[3] = Card.hand("hJ hQ hK hA sT sA dA d7");
		}
		else if (scenarioIndex == 5)
		{
			gameSet.setGame(new Game(3, true));
			currentGame().hands[3] = Card.hand("hK hA sT d7 cQ sQ dQ hQ");
			currentGame().hands[0] = Card.hand("s7 s8 cT sJ sK h8 h9 hT");
			currentGame().hands[1] = Card.hand("c8 c9 s9 cJ dT cA h7 hJ");
			currentGame().hands[2] = Card.hand("dJ dK d8 d9 dA c7 cK sA");
		}
		else if (scenarioIndex == 6)
		{
			gameSet.setGame(new Game(3, true));
			currentGame().hands[3] = Card.hand("h9 hT hJ hQ hK hA sT dA");
			currentGame().hands[0] = Card.hand("cA h7 sJ sK h8 d7 sA sQ");
			currentGame().hands[1] = Card.hand("c7 c8 c9 cT cJ s7 s8 s9");
			currentGame().hands[2] = Card.hand("dJ dK d8 d9 cQ dT cK dQ");
		}
		else if (scenarioIndex == 7)
		{
			gameSet.setGame(new Game(3, true));
			currentGame().hands[3] = Card.hand("s7 s8 s9 h7 h8 h9 dJ cQ");
			currentGame().hands[0] = Card.hand("hK c9 cT sJ sQ sA dA cJ");
			currentGame().hands[1] = Card.hand("c8 hA hJ dT cA hQ sK d7");
			currentGame().hands[2] = Card.hand("hT dK d8 d9 sT c7 cK dQ");
		}
		else if (scenarioIndex == 8)
		{
			gameSet.setGame(new Game(3, true));
			currentGame().hands[3] = Card.hand("s7 s8 s9 cJ h8 h9 hT cQ");
			currentGame().hands[0] = Card.hand("hK c8 c9 cT sJ sQ dQ h7");
			currentGame().hands[1] = Card.hand("dA hA hJ dT cA hQ sK d7");
			currentGame().hands[2] = Card.hand("dJ dK d8 d9 sT c7 cK sA");
		}
		else if (scenarioIndex == 9)
		{
			gameSet.setGame(new Game(3, true));
			currentGame().hands[3] = Card.hand("hK hA hJ h9 hT sT dA hQ");
			currentGame().hands[0] = Card.hand("s7 s8 cT sJ sK h8 cJ d7");
			currentGame().hands[1] = Card.hand("c8 c9 s9 dT cA h7 sA sQ");
			currentGame().hands[2] = Card.hand("dJ dK d8 d9 cQ c7 cK dQ");
		}
		else if (scenarioIndex == 10)
		{
			gameSet.setGame(new Game(1, true));
			currentGame().hands[3] = Card.hand("dJ cA cT h8 hQ sJ sT sQ");
			currentGame().hands[0] = Card.hand("dK cJ c9 hK h9 sK cQ cK");
			currentGame().hands[1] = Card.hand("d7 hT s9 hJ sA dQ d9 dA");
			currentGame().hands[2] = Card.hand("d8 c7 c8 hA h7 s7 dT s8");
		}
		else if (scenarioIndex == 11)
		{
			gameSet.setGame(new Game(0, true));
			currentGame().hands[3] = Card.hand("hK s8 cT sJ sT dA hQ d7");
			currentGame().hands[0] = Card.hand("s7 hA hJ h9 hT sK h8 cJ");
			currentGame().hands[1] = Card.hand("c8 c9 s9 dT cA h7 sA sQ");
			currentGame().hands[2] = Card.hand("dJ dK d8 d9 cQ c7 cK dQ");
		}
		else
		{
			// Any other index, whether above 11 or negative, gets this deal.
			gameSet.setGame(new Game(0, true));
			currentGame().hands[3] = Card.hand("s7 c7 cK hA hK h7 hJ hQ");
			currentGame().hands[0] = Card.hand("sJ s9 cA c8 sQ d8 dA cQ");
			currentGame().hands[1] = Card.hand("sK sT c9 cT sA d7 d9 cJ");
			currentGame().hands[2] = Card.hand("s8 dT dK h8 h9 dJ dQ hT");
		}
	}

	public void stop()
	{
		// The flag is set before shutdownNow so that a card computation interrupted or rejected by
		// the shutdown is treated as a stop and not reported through problemMet.
		stopped = true;
		executor.shutdownNow();
	}

	public void provideAnnonces(List<Annonce> annonces)
	{
		((ReplyWaiter)players[0]).setAnnonces(annonces);
	}

	public void provideBid(Bid bid)
	{
		((ReplyWaiter)players[0]).setBid(bid);
	}

	public void providePlay(Card card)
	{
		((ReplyWaiter)players[0]).setCard(card);
	}

	/**
	 * Listeners call this with the sequence they received. A lower or repeated value leaves the
	 * counter unchanged, and a higher one releases every earlier sequence too, so one report from
	 * any listener is enough.
	 */
	public void reportSequence(long sequence)
	{
		synchronized (completedSequence)
		{
			if (completedSequence.get() < sequence) completedSequence.set(sequence);
			completedSequence.notifyAll();
		}
	}

	public void addBidListener(BidListener bidListener)
	{
		bidListeners.add(bidListener);
	}

	public void addRoundListener(RoundListener roundListener)
	{
		roundListeners.add(roundListener);
	}

	public void addGameListener(GameListener gameListener)
	{
		gameListeners.add(gameListener);
	}

	public void cancelPendingInput()
	{
		((ReplyWaiter)players[0]).clearReply();
	}

	public void removeGameListeners()
	{
		gameListeners.clear();
	}

	public Game currentGame()
	{
		return gameSet.getCurrentGame();
	}

	public GameSet getGameSet()
	{
		return gameSet;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void nextGameSet()
	{
		// Replaces the set with a fresh one led by the next seat; for example, first player 3
		// becomes 0.
		gameSet = createGameSet((gameSet.firstPlayer + 1) % 4, settings);
	}

	@Override
	public void run()
	{
		try
		{
			// Nothing is dealt until some caller reports a sequence of 1 or more.
			awaitEvent("running", 1);
			while (!stopped)
			{
				// A set that has a winner is replaced by a new one, with the first player rotated
				// the same way as in nextGameSet.
				if (gameSet.winner() != null) gameSet = createGameSet((gameSet.firstPlayer + 1) % 4, settings);
				// A new game starts when the set has none or the current one is finished;
				// otherwise the unfinished game is resumed from its present state.
				if (currentGame() == null || currentGame().isFinished())
				{
					gameSet.newGameInSet();
					if (scenarioIndex == 0)
					{
						currentGame().dealDeck();
					}
					else
					{
						dealScenario(scenarioIndex);
						// Counts down, so a starting value of 3 deals scenarios 3, 2 and 1 in
						// successive games and then random decks.
						scenarioIndex--;
					}
					fireNewGame();
				}

				// Bidding runs only while no bid has been accepted. If bidding leaves no best bid,
				// the play phase is skipped but the game is still scored.
				if (currentGame().bestBid() == null)
				{
					boolean bidAccepted = false;
					while (!bidAccepted) bidAccepted = requestBid();

					fireBidPhaseEnded();
				}

				if (currentGame().bestBid() != null)
				{
					while (currentGame().currentRound < 8)
					{
						playTurn();
					}
				}

				gameSet.addScore(currentGame());
				fireGameEnded();
			}
		}
		catch (StoppedException exception)
		{
			return;
		}
	}
}
