package org.valrenor.belote.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

	public void close() {
		controller.pause().stop().destroy();
	}
}
