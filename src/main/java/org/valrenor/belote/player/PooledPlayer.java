/*
 * Keeps one static fixed thread pool with at least two threads, or one per processor, and
 * sequentially named non-daemon workers; its choose always throws AbstractMethodError.
 */
package org.valrenor.belote.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class PooledPlayer extends BasePlayer {

	static final ExecutorService pool = Executors.newFixedThreadPool(Math.max(2,Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
		int counter = 0;
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setName("BelotePlayerPool-"+(counter++));
			th.setDaemon(false);
			return th;
		}
	});

	@Override
	protected Card choose(Game game, int legalMoves, Choice choice) {
		throw new AbstractMethodError();
	}

}
