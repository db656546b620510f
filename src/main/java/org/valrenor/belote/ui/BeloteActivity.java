package org.valrenor.belote.ui;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import org.valrenor.belote.Bid;
import org.valrenor.belote.ContractScore;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.GameSetStat;
import org.valrenor.belote.SearchSettings;
import org.valrenor.belote.game.GameListener;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.dialog.AnnoncesDialog;
import org.valrenor.belote.ui.dialog.GameEndDialog;
import org.valrenor.belote.ui.dialog.InfoDialog;
import org.valrenor.belote.ui.dialog.OptionDialog;
import org.valrenor.belote.ui.stats.StatDbHelper;

/**
 * The start: one table, run by a GameLoop on its own thread, drawn by a GameTableView. The loop
 * waits for each event's sequence, which the view, the dialogs or this listener report.
 */
public class BeloteActivity extends AppCompatActivity implements GameListener {

	StatDbHelper dbHelper;
	GameLoop gm;
	GameTableView view;

	/**
	 * The rating prompt shows once the stored deal count reaches askAt; Long.MAX_VALUE stops it.
	 */
	private static final String ASK_AT = "askAt";
	private static final int DEALS_BETWEEN_ASKS = 10;
	private long lastGameCt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new StatDbHelper(this);
		SearchSettings settings = new SearchSettings();
		GameSet gameSet = GameSet.loadFromDisk(saveFile());
		gm = gameSet != null ? new GameLoop(gameSet, settings) : new GameLoop(0, settings);
		view = new GameTableView(this, gm);
		setContentView(view);
		gm.addGameListener(this);
		Thread loop = new Thread(gm, "table");
		// problemMet has told the user; the table thread ends without taking the app with it.
		loop.setUncaughtExceptionHandler((thread, exception) -> {});
		loop.start();
	}

	@Override
	protected void onDestroy() {
		gm.removeGameListeners();
		gm.stop();
		dbHelper.close();
		super.onDestroy();
	}

	private File saveFile() {
		return new File(getFilesDir(), "gameset.ser");
	}

	void serialize(GameLoop gameLoop) {
		try {
			gameLoop.getGameSet().serializeToDisk(saveFile());
		} catch (IOException ignored) {
			// A failed save only loses the point to resume from.
		}
	}

	void openAnnonces() {
		new AnnoncesDialog(this, gm.currentGame()).show();
	}

	public void openOption() {
		new OptionDialog(gm, this).show();
	}

	public void goToMarket(String packageName) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public void startChooser(Intent intent, String title, Uri uri) {
		// The clip carries the read grant from the chooser on to the app that is picked.
		intent.setClipData(ClipData.newRawUri(title, uri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, title));
	}

	public void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "Belote coinchée: https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, "Partager l'application"));
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("rating", MODE_PRIVATE);
	}

	public int shouldAskNotationOrShare(long gameCt) {
		lastGameCt = gameCt;
		return gameCt >= prefs().getLong(ASK_AT, DEALS_BETWEEN_ASKS) ? 1 : 0;
	}

	public void dontAskToRate() {
		prefs().edit().putLong(ASK_AT, Long.MAX_VALUE).apply();
	}

	public void rateNextTime() {
		prefs().edit().putLong(ASK_AT, lastGameCt + DEALS_BETWEEN_ASKS).apply();
	}

	@Override
	public void newGame(GameLoop game, long sequence) {
		view.setCards();
		game.reportSequence(sequence);
	}

	@Override
	public void bidPhaseEnded(GameLoop game, Game currentGame, Bid bestBid, long sequence) {
		view.setCards();
		game.reportSequence(sequence);
	}

	@Override
	public void roundEnded(GameLoop game, int round, long sequence) {
		game.reportSequence(sequence);
	}

	@Override
	public void gameEnded(GameLoop game, Game currentGame, long sequence) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Integer winner = game.getGameSet().winner();
		if (winner != null) {
			StatDbHelper.save(db, winner == 0, game.getGameSet().getStats());
		}
		// A deal that everyone passed has no contract to show.
		if (currentGame.bestBid() == null) {
			game.reportSequence(sequence);
			return;
		}
		StatDbHelper.save(db, new ContractScore(currentGame).isWinningTeam(0));
		GameSetStat all = StatDbHelper.statsSince(db, null);
		GameSetStat last20 = StatDbHelper.statsSince(db, 20);
		serialize(game);
		runOnUiThread(() -> {
			if (!isFinishing()) {
				new GameEndDialog(this, game, sequence, all, last20).show();
			}
		});
	}

	@Override
	public void problemMet(GameLoop game, Throwable exception) {
		runOnUiThread(() -> {
			if (!isFinishing()) {
				new InfoDialog(this, "Erreur", "La partie s'est arrêtée sur une erreur: " + exception).show();
			}
		});
	}
}
