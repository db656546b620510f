package org.valrenor.belote.ui;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

/**
 * Starts the app as its host would: builds BeloteActivity, presses Nouvelle partie, keeps the main
 * looper running while the table's thread plays, and prints what the table asks of South.
 * Run with: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		TableHost host = new TableHost();
		Dialog menu = host.dialog();
		System.out.println("Menu: " + menu.getClass().getSimpleName());
		host.newSet();
		host.until("a question to South", () -> host.dialog() != menu && host.dialog().isShowing());
		Game game = host.activity.gm.currentGame();
		System.out.println("South is asked by: " + host.dialog().getClass().getSimpleName());
		System.out.print("South's hand:");
		for (Card card : Card.sortedHand(null, game.hand(0))) {
			System.out.print(" " + card.shortName);
		}
		System.out.println("\nBids so far:\n" + BeloteDescriptions.describeBids(game));
		host.close();
	}
}
