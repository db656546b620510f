package org.valrenor.belote.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.ui.dialog.BidDialog;
import org.valrenor.belote.ui.dialog.BidRecapDialog;
import org.valrenor.belote.ui.dialog.ShowAnnonceDialog;

/**
 * The host's part: starts BeloteActivity, lays the table out, and runs the paused main looper
 * while the table's thread plays.
 */
public class TableHost {

	public final ActivityController<BeloteActivity> controller;
	public final BeloteActivity activity;

	public TableHost() {
		// Each test is a new device with new folders, but Robolectric keeps static fields, and
		// FileProvider's cache holds the folders of the test before.
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(BeloteActivity.class).setup();
		activity = controller.get();
		shadowOf(activity.view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 120_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the latest dialog is a showing one of the given class. */
	public <T extends Dialog> T await(Class<T> type) {
		until(type.getSimpleName(), () -> type.isInstance(dialog()) && dialog().isShowing());
		return type.cast(dialog());
	}

	public Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses Nouvelle partie on the start menu. */
	public void newSet() {
		dialog().findViewById(R.id.bEntryNew).performClick();
	}

	/**
	 * South passes every bid, closes the recap and the annonces, and plays its first legal card,
	 * until the condition holds.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Dialog> T playUntil(String what, BooleanSupplier condition) {
		until(what, () -> {
			if (condition.getAsBoolean()) {
				return true;
			}
			Dialog dialog = dialog();
			if (dialog != null && dialog.isShowing()) {
				if (dialog instanceof BidDialog) {
					dialog.findViewById(R.id.bPass).performClick();
				} else if (dialog instanceof BidRecapDialog) {
					dialog.findViewById(R.id.bReady).performClick();
				} else if (dialog instanceof ShowAnnonceDialog) {
					dialog.findViewById(R.id.bSAReady).performClick();
				}
			} else {
				playSouthCard();
			}
			return false;
		});
		return (T) dialog();
	}

	private void playSouthCard() {
		GameTableView view = activity.view;
		Game game = activity.gm.currentGame();
		if (game == null || game.trump() == ' ' || game.currentPlayerId != 0) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			Card card = view.shownCards[i];
			if (card != null && game.canPlay(card)) {
				// The left fifth of a card is not covered by the next one.
				tap(view, view.positions[i][0] + view.cardWidth(DeckView.CardState.HAND) / 5, view.positions[i][1] + view.cardHeight(DeckView.CardState.HAND) / 2);
				return;
			}
		}
	}

	/** A finger down, then up, at x, y of the view. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The views of the given class under root, in drawing order. */
	public static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** All the text shown under root, each view's followed by "|". */
	public static String texts(View root) {
		return views(root, TextView.class).stream().map(v -> v.getText() + "|").collect(Collectors.joining());
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}
