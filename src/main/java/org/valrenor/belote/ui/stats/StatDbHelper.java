/*
 * Stores belote results in a local SQLite database and reads summaries back from it. Two tables
 * are kept. One holds a row per finished game with only a time stamp and a win flag. The other is
 * a wide table per game set whose columns mirror the counters of GameSetStat, most of them as four
 * numbered columns for array indexes 0 to 3. Callers get a database through the helper, write rows
 * with the save overloads and query with the static readers, which take the SQLiteDatabase as a
 * parameter instead of holding one, and any version change drops both tables and recreates them
 * empty.
 */
package org.valrenor.belote.ui.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.valrenor.belote.GameSetStat;

/**
 * Extends the platform open helper, so opening belote.db at version 5 creates the schema on first
 * use and rebuilds it on any version mismatch.
 */
public class StatDbHelper extends SQLiteOpenHelper {
	
	/////////////////////
	// table game_history 
	/////////////////////

	public static class ResultDB implements BaseColumns {
		/**
		 * Column names of the simple history table; _ID comes from BaseColumns and is declared as
		 * the INTEGER PRIMARY KEY in the create statement.
		 */
		public static final String TN = "game_history";
		public static final String DATE = "date";
		/**
		 * VICTORY maps to the column named result, which holds 1 or 0 because save binds a boolean
		 * into it.
		 */
		public static final String VICTORY = "result";
	}

	/**
	 * Date is stored as a BIGINT of epoch milliseconds, as written by save with
	 * System.currentTimeMillis.
	 */
	private static final String SQL_CREATE_ENTRIES_1 =
			"CREATE TABLE " + ResultDB.TN + " (" +
					ResultDB._ID + " INTEGER PRIMARY KEY," +
					ResultDB.DATE + " BIGINT," +
					ResultDB.VICTORY + " INTEGER)";

	/**
	 * IF EXISTS lets deleteDB run against a database where this table was never created.
	 */
	private static final String SQL_DELETE_ENTRIES_1 =
			"DROP TABLE IF EXISTS " + ResultDB.TN;

	/////////////////////
	// table gameSetStat 
	/////////////////////

	public static class GameSetStatDB implements BaseColumns {
		/**
		 * Column names for the per-set table; the digit suffix is the array index in the matching
		 * GameSetStat field, so suffixes 0 to 3 pair with four-element arrays and 0 to 1 with
		 * two-element ones.
		 */
		public static final String TN = "gameSetStat";
		public static final String DATE = "date";
		public static final String VICTORY = "result";
		public static final String GAME_COUNT = "gameCount";
		public static final String NO_BIDDER_COUNT = "noBidderCount";
		public static final String BIDS0 = "bids0";
		public static final String BIDS1 = "bids1";
		public static final String BIDS2 = "bids2";
		public static final String BIDS3 = "bids3";
		public static final String COINCHES0 = "coinches0";
		public static final String COINCHES1 = "coinches1";
		public static final String COINCHES2 = "coinches2";
		public static final String COINCHES3 = "coinches3";
		public static final String SURCOINCHES0 = "surcoinches0";
		public static final String SURCOINCHES1 = "surcoinches1";
		public static final String SURCOINCHES2 = "surcoinches2";
		public static final String SURCOINCHES3 = "surcoinches3";
		public static final String GAME_POINTS0 = "gamePoints0";
		public static final String GAME_POINTS1 = "gamePoints1";
		public static final String BIDDER0 = "bidder0";
		public static final String BIDDER1 = "bidder1";
		public static final String BIDDER2 = "bidder2";
		public static final String BIDDER3 = "bidder3";
		public static final String FINAL_BIDDER0 = "finalBidder0";
		public static final String FINAL_BIDDER1 = "finalBidder1";
		public static final String FINAL_BIDDER2 = "finalBidder2";
		public static final String FINAL_BIDDER3 = "finalBidder3";
		public static final String WONS0 = "wons0";
		public static final String WONS1 = "wons1";
		public static final String IN_GAME_POINTS0 = "inGamePoints0";
		public static final String IN_GAME_POINTS1 = "inGamePoints1";
		public static final String IN_GAME_POINTS2 = "inGamePoints2";
		public static final String IN_GAME_POINTS3 = "inGamePoints3";
		public static final String SUCCESSFUL_BIDDER0 = "successfulBidder0";
		public static final String SUCCESSFUL_BIDDER1 = "successfulBidder1";
		public static final String SUCCESSFUL_BIDDER2 = "successfulBidder2";
		public static final String SUCCESSFUL_BIDDER3 = "successfulBidder3";
		public static final String BID_AND_MISS0 = "bidAndMiss0";
		public static final String BID_AND_MISS1 = "bidAndMiss1";
		public static final String BID_AND_MISS2 = "bidAndMiss2";
		public static final String BID_AND_MISS3 = "bidAndMiss3";
		public static final String IN_MY_PARTNER_I_TRUST0 = "inMyPartnerITrust0";
		public static final String IN_MY_PARTNER_I_TRUST1 = "inMyPartnerITrust1";
		public static final String IN_MY_PARTNER_I_TRUST2 = "inMyPartnerITrust2";
		public static final String IN_MY_PARTNER_I_TRUST3 = "inMyPartnerITrust3";
		public static final String I_AM_CONFIDENT0 = "iAmConfident0";
		public static final String I_AM_CONFIDENT1 = "iAmConfident1";
		public static final String I_AM_CONFIDENT2 = "iAmConfident2";
		public static final String I_AM_CONFIDENT3 = "iAmConfident3";

		/**
		 * Declaration order in this class has no effect: inserts address columns by name, while
		 * statsSince reads by position in its own SELECT list.
		 */
		public static final String COINCHES_AND_WIN0 = "coinchesAndWin0";
		public static final String COINCHES_AND_WIN1 = "coinchesAndWin1";
		public static final String COINCHES_AND_WIN2 = "coinchesAndWin2";
		public static final String COINCHES_AND_WIN3 = "coinchesAndWin3";
		public static final String SURCOINCHES_AND_WIN0 = "surcoinchesAndWin0";
		public static final String SURCOINCHES_AND_WIN1 = "surcoinchesAndWin1";
		public static final String SURCOINCHES_AND_WIN2 = "surcoinchesAndWin2";
		public static final String SURCOINCHES_AND_WIN3 = "surcoinchesAndWin3";
		public static final String GENERALES0 = "generales0";
		public static final String GENERALES1 = "generales1";
		public static final String GENERALES2 = "generales2";
		public static final String GENERALES3 = "generales3";
	}

	/**
	 * Every counter column is a nullable INTEGER with no default, so a column left out of an
	 * insert stays NULL; the save overload for sets fills all of them.
	 */
	private static final String SQL_CREATE_ENTRIES_2 =
			"CREATE TABLE " + GameSetStatDB.TN + " (" +
					GameSetStatDB._ID + " INTEGER PRIMARY KEY," +
					GameSetStatDB.DATE + " BIGINT," +
					GameSetStatDB.VICTORY + " INTEGER, " +
					GameSetStatDB.GAME_COUNT + " INTEGER," +
					GameSetStatDB.NO_BIDDER_COUNT + " INTEGER," +
					GameSetStatDB.BIDS0 + " INTEGER," +
					GameSetStatDB.BIDS1 + " INTEGER," +
					GameSetStatDB.BIDS2 + " INTEGER," +
					GameSetStatDB.BIDS3 + " INTEGER," +
					GameSetStatDB.COINCHES0 + " INTEGER," +
					GameSetStatDB.COINCHES1 + " INTEGER," +
					GameSetStatDB.COINCHES2 + " INTEGER," +
					GameSetStatDB.COINCHES3 + " INTEGER," +
					GameSetStatDB.SURCOINCHES0 + " INTEGER," +
					GameSetStatDB.SURCOINCHES1 + " INTEGER," +
					GameSetStatDB.SURCOINCHES2 + " INTEGER," +
					GameSetStatDB.SURCOINCHES3 + " INTEGER," +
					GameSetStatDB.GAME_POINTS0 + " INTEGER," +
					GameSetStatDB.GAME_POINTS1 + " INTEGER," +
					GameSetStatDB.BIDDER0 + " INTEGER," +
					GameSetStatDB.BIDDER1 + " INTEGER," +
					GameSetStatDB.BIDDER2 + " INTEGER," +
					GameSetStatDB.BIDDER3 + " INTEGER," +
					GameSetStatDB.FINAL_BIDDER0 + " INTEGER," +
					GameSetStatDB.FINAL_BIDDER1 + " INTEGER," +
					GameSetStatDB.FINAL_BIDDER2 + " INTEGER," +
					GameSetStatDB.FINAL_BIDDER3 + " INTEGER," +
					GameSetStatDB.WONS0 + " INTEGER," +
					GameSetStatDB.WONS1 + " INTEGER," +
					GameSetStatDB.IN_GAME_POINTS0 + " INTEGER," +
					GameSetStatDB.IN_GAME_POINTS1 + " INTEGER," +
					GameSetStatDB.IN_GAME_POINTS2 + " INTEGER," +
					GameSetStatDB.IN_GAME_POINTS3 + " INTEGER," +
					GameSetStatDB.SUCCESSFUL_BIDDER0 + " INTEGER," +
					GameSetStatDB.SUCCESSFUL_BIDDER1 + " INTEGER," +
					GameSetStatDB.SUCCESSFUL_BIDDER2 + " INTEGER," +
					GameSetStatDB.SUCCESSFUL_BIDDER3 + " INTEGER," +
					GameSetStatDB.BID_AND_MISS0 + " INTEGER," +
					GameSetStatDB.BID_AND_MISS1 + " INTEGER," +
					GameSetStatDB.BID_AND_MISS2 + " INTEGER," +
					GameSetStatDB.BID_AND_MISS3 + " INTEGER," +
					GameSetStatDB.COINCHES_AND_WIN0 + " INTEGER," +
					GameSetStatDB.COINCHES_AND_WIN1 + " INTEGER," +
					GameSetStatDB.COINCHES_AND_WIN2 + " INTEGER," +
					GameSetStatDB.COINCHES_AND_WIN3 + " INTEGER," +
					GameSetStatDB.SURCOINCHES_AND_WIN0 + " INTEGER," +
					GameSetStatDB.SURCOINCHES_AND_WIN1 + " INTEGER," +
					GameSetStatDB.SURCOINCHES_AND_WIN2 + " INTEGER," +
					GameSetStatDB.SURCOINCHES_AND_WIN3 + " INTEGER," +
					GameSetStatDB.GENERALES0 + " INTEGER," +
					GameSetStatDB.GENERALES1 + " INTEGER," +
					GameSetStatDB.GENERALES2 + " INTEGER," +
					GameSetStatDB.GENERALES3 + " INTEGER," +
					GameSetStatDB.IN_MY_PARTNER_I_TRUST0 + " INTEGER," +
					GameSetStatDB.IN_MY_PARTNER_I_TRUST1 + " INTEGER," +
					GameSetStatDB.IN_MY_PARTNER_I_TRUST2 + " INTEGER," +
					GameSetStatDB.IN_MY_PARTNER_I_TRUST3 + " INTEGER," +
					GameSetStatDB.I_AM_CONFIDENT0 + " INTEGER," +
					GameSetStatDB.I_AM_CONFIDENT1 + " INTEGER," +
					GameSetStatDB.I_AM_CONFIDENT2 + " INTEGER," +
					GameSetStatDB.I_AM_CONFIDENT3 + " INTEGER" +
					")";

	/**
	 * Dropping this table discards every stored set summary that statsSince could aggregate.
	 */
	private static final String SQL_DELETE_ENTRIES_2 =
			"DROP TABLE IF EXISTS " + GameSetStatDB.TN;


	// If you change the database schema, you must increment the database version
	public static final int DATABASE_VERSION = 5;
	/**
	 * The name is the database file name, so changing it opens a separate file and leaves the old
	 * one in place.
	 */
	public static final String DATABASE_NAME = "belote.db";

	public StatDbHelper(Context context) {
		// A null cursor factory gives queries the default cursor type; the platform opens the file
		// only when a readable or writable handle is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The platform calls this only for a brand-new database, inside a transaction it manages, and
	 * the schema is built by the shared static routine.
	 */
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
	}
	
	/**
	 * Static so that code holding a raw SQLiteDatabase can build the schema outside the helper's
	 * lifecycle; the statements have no IF NOT EXISTS, so both tables must be absent first.
	 */
	public static void createDB(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES_1);
		db.execSQL(SQL_CREATE_ENTRIES_2);
	}
	
	/**
	 * Drops both tables and every stored row; a table that is already absent is simply skipped.
	 */
	public static void deleteDB(SQLiteDatabase db) {
		db.execSQL(SQL_DELETE_ENTRIES_1);
		db.execSQL(SQL_DELETE_ENTRIES_2);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Schema changes discard all stored data and start over
		deleteDB(db);
		// Dropping must come before creating, because the create statements fail on a table that
		// already exists; going from version 4 to 5, for example, loses all history and set
		// statistics.
		onCreate(db);
	}
	
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A file with a version newer than 5 is treated the same way, so opening it wipes it
		// instead of raising the platform's default downgrade exception.
		onUpgrade(db, oldVersion, newVersion);
	}
	
	public static long countSince(SQLiteDatabase db, Date date) {
		// Counts every row of game_history with a COUNT query and no selection, so the result is
		// the total number of saved games.
		return DatabaseUtils.queryNumEntries(db, ResultDB.TN, null, null);
	}

	public static float ratioSince(SQLiteDatabase db, Date date) {
		// The result column holds 1 for a win and 0 for a loss, so its average over all rows is
		// the win fraction: three wins among four games gives 0.75. With no rows, AVG yields SQL
		// NULL.
		Cursor cursor = db.rawQuery("SELECT AVG(" + ResultDB.VICTORY + ") FROM " + ResultDB.TN, null);
		// An aggregate without GROUP BY always returns exactly one row, so this move succeeds even
		// on an empty table.
		cursor.moveToFirst();
		float ratio = cursor.getFloat(0);
		cursor.close();
		return ratio;
	}

	/**
	 * Builds a simple moving average of win flags over consecutive rows of game_history, in the
	 * order the query returns them. Each value is the mean of period results, so n rows with n at
	 * least period give n minus period plus one values, and fewer rows than period give an empty
	 * list.
	 */
	public static List<MovingAverageValue> getMovingAverage(SQLiteDatabase db, int period) {
		List<MovingAverageValue> list = new ArrayList<>();
		LinkedList<Integer> window = new LinkedList<>();
		// The win flag is read from position 1 of this select list; try-with-resources closes the
		// cursor even if reading throws.
		try (Cursor cursor = db.rawQuery("SELECT " + ResultDB.DATE + "," + ResultDB.VICTORY + " FROM " + ResultDB.TN, null);) {
			// An empty table skips the loop, because the do-while would otherwise read from a
			// cursor with no current row.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				// sum always equals the total of the values held in window, so each average costs
				// one add and one subtract instead of a rescan.
				int sum = 0;
				do {
					int result = cursor.getInt(1);
					sum += result;
					window.addLast(result);
					// Trace with period 3 and results 1, 0, 1, 1: the third row makes sum 2 and
					// emits 0.667, then the oldest 1 leaves and sum drops to 1. The fourth row
					// brings sum back to 2, emits 0.667 again and removes the 0.
					if (window.size()>=period) {
						// The float cast applies before the division, so 2 over 3 gives 0.667
						// rather than integer 0; no end date is attached to the value.
						list.add(new MovingAverageValue(null, (float) sum/period));
						// Removing the oldest entry right after emitting leaves period minus one
						// entries between rows, so the next row fills the window back to exactly
						// period.
						sum -= window.pollFirst();
					}
				} while (cursor.moveToNext());
			}
		}
		return list;
	}

	/**
	 * Records one finished game with the current wall-clock time in milliseconds; the boolean is
	 * stored as 1 or 0, which ratioSince and getMovingAverage rely on.
	 */
	public static void save(SQLiteDatabase db, boolean victory) {
		ContentValues values = new ContentValues();
		values.put(ResultDB.DATE, System.currentTimeMillis());
		values.put(ResultDB.VICTORY, victory);
		db.insert(ResultDB.TN, null, values);
	}

	/**
	 * Writes one GameSetStat as a single wide row, copying each array element into the column with
	 * the same index suffix. Each array needs at least the indexes used here, four for most fields
	 * and two for singleGamePoints and wonSingleGame, or an ArrayIndexOutOfBoundsException is
	 * thrown before anything is inserted.
	 */
	public static void save(SQLiteDatabase db, boolean victory, GameSetStat gameSetStat) {
		ContentValues values = new ContentValues();
		values.put(GameSetStatDB.DATE, System.currentTimeMillis());
		values.put(GameSetStatDB.VICTORY, victory);

		// singleGameCount is stored under gameCount, and statsSince sums that column back into
		// singleGameCount.
		values.put(GameSetStatDB.GAME_COUNT, gameSetStat.singleGameCount);
		values.put(GameSetStatDB.NO_BIDDER_COUNT, gameSetStat.noBidderCount);
		
		values.put(GameSetStatDB.BIDS0, gameSetStat.bids[0]);
		values.put(GameSetStatDB.BIDS1, gameSetStat.bids[1]);
		values.put(GameSetStatDB.BIDS2, gameSetStat.bids[2]);
		values.put(GameSetStatDB.BIDS3, gameSetStat.bids[3]);
		values.put(GameSetStatDB.COINCHES0, gameSetStat.coinches[0]);
		values.put(GameSetStatDB.COINCHES1, gameSetStat.coinches[1]);
		values.put(GameSetStatDB.COINCHES2, gameSetStat.coinches[2]);
		values.put(GameSetStatDB.COINCHES3, gameSetStat.coinches[3]);
		values.put(GameSetStatDB.SURCOINCHES0, gameSetStat.surcoinches[0]);
		values.put(GameSetStatDB.SURCOINCHES1, gameSetStat.surcoinches[1]);
		values.put(GameSetStatDB.SURCOINCHES2, gameSetStat.surcoinches[2]);
		values.put(GameSetStatDB.SURCOINCHES3, gameSetStat.surcoinches[3]);
		// These points and wonSingleGame have only two slots, unlike the four-slot counters around
		// them.
		values.put(GameSetStatDB.GAME_POINTS0, gameSetStat.singleGamePoints[0]);
		values.put(GameSetStatDB.GAME_POINTS1, gameSetStat.singleGamePoints[1]);
		values.put(GameSetStatDB.BIDDER0, gameSetStat.bidder[0]);
		values.put(GameSetStatDB.BIDDER1, gameSetStat.bidder[1]);
		values.put(GameSetStatDB.BIDDER2, gameSetStat.bidder[2]);
		values.put(GameSetStatDB.BIDDER3, gameSetStat.bidder[3]);
		values.put(GameSetStatDB.FINAL_BIDDER0, gameSetStat.finalBidder[0]);
		values.put(GameSetStatDB.FINAL_BIDDER1, gameSetStat.finalBidder[1]);
		values.put(GameSetStatDB.FINAL_BIDDER2, gameSetStat.finalBidder[2]);
		values.put(GameSetStatDB.FINAL_BIDDER3, gameSetStat.finalBidder[3]);
		values.put(GameSetStatDB.WONS0, gameSetStat.wonSingleGame[0]);
		values.put(GameSetStatDB.WONS1, gameSetStat.wonSingleGame[1]);
		values.put(GameSetStatDB.IN_GAME_POINTS0, gameSetStat.inGamePoints[0]);
		values.put(GameSetStatDB.IN_GAME_POINTS1, gameSetStat.inGamePoints[1]);
		values.put(GameSetStatDB.IN_GAME_POINTS2, gameSetStat.inGamePoints[2]);
		values.put(GameSetStatDB.IN_GAME_POINTS3, gameSetStat.inGamePoints[3]);
		values.put(GameSetStatDB.SUCCESSFUL_BIDDER0, gameSetStat.successfulBidder[0]);
		values.put(GameSetStatDB.SUCCESSFUL_BIDDER1, gameSetStat.successfulBidder[1]);
		values.put(GameSetStatDB.SUCCESSFUL_BIDDER2, gameSetStat.successfulBidder[2]);
		values.put(GameSetStatDB.SUCCESSFUL_BIDDER3, gameSetStat.successfulBidder[3]);
		values.put(GameSetStatDB.BID_AND_MISS0, gameSetStat.bidAndMiss[0]);
		values.put(GameSetStatDB.BID_AND_MISS1, gameSetStat.bidAndMiss[1]);
		values.put(GameSetStatDB.BID_AND_MISS2, gameSetStat.bidAndMiss[2]);
		values.put(GameSetStatDB.BID_AND_MISS3, gameSetStat.bidAndMiss[3]);
		values.put(GameSetStatDB.IN_MY_PARTNER_I_TRUST0, gameSetStat.inMyPartnerITrust[0]);
		values.put(GameSetStatDB.IN_MY_PARTNER_I_TRUST1, gameSetStat.inMyPartnerITrust[1]);
		values.put(GameSetStatDB.IN_MY_PARTNER_I_TRUST2, gameSetStat.inMyPartnerITrust[2]);
		values.put(GameSetStatDB.IN_MY_PARTNER_I_TRUST3, gameSetStat.inMyPartnerITrust[3]);
		values.put(GameSetStatDB.I_AM_CONFIDENT0, gameSetStat.iAmConfident[0]);
		values.put(GameSetStatDB.I_AM_CONFIDENT1, gameSetStat.iAmConfident[1]);
		values.put(GameSetStatDB.I_AM_CONFIDENT2, gameSetStat.iAmConfident[2]);
		values.put(GameSetStatDB.I_AM_CONFIDENT3, gameSetStat.iAmConfident[3]);

		values.put(GameSetStatDB.COINCHES_AND_WIN0, gameSetStat.coinchesAndWin[0]);
		values.put(GameSetStatDB.COINCHES_AND_WIN1, gameSetStat.coinchesAndWin[1]);
		values.put(GameSetStatDB.COINCHES_AND_WIN2, gameSetStat.coinchesAndWin[2]);
		values.put(GameSetStatDB.COINCHES_AND_WIN3, gameSetStat.coinchesAndWin[3]);
		values.put(GameSetStatDB.SURCOINCHES_AND_WIN0, gameSetStat.surcoinchesAndWin[0]);
		values.put(GameSetStatDB.SURCOINCHES_AND_WIN1, gameSetStat.surcoinchesAndWin[1]);
		values.put(GameSetStatDB.SURCOINCHES_AND_WIN2, gameSetStat.surcoinchesAndWin[2]);
		values.put(GameSetStatDB.SURCOINCHES_AND_WIN3, gameSetStat.surcoinchesAndWin[3]);
		values.put(GameSetStatDB.GENERALES0, gameSetStat.generales[0]);
		values.put(GameSetStatDB.GENERALES1, gameSetStat.generales[1]);
		values.put(GameSetStatDB.GENERALES2, gameSetStat.generales[2]);
		values.put(GameSetStatDB.GENERALES3, gameSetStat.generales[3]);
		
		// The table written here is the one statsSince sums back into a fresh GameSetStat, so a
		// new counter needs a column, a put here and a SUM there.
		db.insert(GameSetStatDB.TN, null, values);
	}

	/**
	 * Pairs a ratio with an end date; getMovingAverage passes null for the date, and both fields
	 * are package-private, so only code in this package can read them.
	 */
	public static class MovingAverageValue {
		final Date endDate;
		final float ratio;
		public MovingAverageValue(Date endDate, float ratio) {
			this.endDate = endDate;
			this.ratio = ratio;
		}
	}

	/**
	 * Sums every counter across the chosen rows of gameSetStat into a new GameSetStat, turning
	 * many per-set rows into one cumulative record. A null limit covers the whole table; otherwise
	 * the subquery keeps the rows with the highest _ID values, so a limit of 20 aggregates at most
	 * twenty rows.
	 */
	public static GameSetStat statsSince(SQLiteDatabase db, Integer limit) {
		GameSetStat gameSetStat = new GameSetStat();

		Cursor cursor = db.rawQuery("SELECT "
				+ "COUNT(1), "	
				+ "SUM(" + GameSetStatDB.VICTORY + "), "	
				+ "SUM(" + GameSetStatDB.GAME_COUNT + "), "	
				+ "SUM(" + GameSetStatDB.NO_BIDDER_COUNT + "), "	
				+ "SUM(" + GameSetStatDB.BIDS0 + "), "	
				+ "SUM(" + GameSetStatDB.BIDS1 + "), "	
				+ "SUM(" + GameSetStatDB.BIDS2 + "), "	
				+ "SUM(" + GameSetStatDB.BIDS3 + "), "	
				+ "SUM(" + GameSetStatDB.COINCHES0 + "), "	
				+ "SUM(" + GameSetStatDB.COINCHES1 + "), "	
				+ "SUM(" + GameSetStatDB.COINCHES2 + "), "	
				+ "SUM(" + GameSetStatDB.COINCHES3 + "), "	
				+ "SUM(" + GameSetStatDB.SURCOINCHES0 + "), "	
				+ "SUM(" + GameSetStatDB.SURCOINCHES1 + "), "	
				+ "SUM(" + GameSetStatDB.SURCOINCHES2 + "), "	
				+ "SUM(" + GameSetStatDB.SURCOINCHES3 + "), "	
				+ "SUM(" + GameSetStatDB.GAME_POINTS0 + "), "	
				+ "SUM(" + GameSetStatDB.GAME_POINTS1 + "), "	
				+ "SUM(" + GameSetStatDB.BIDDER0 + "), "	
				+ "SUM(" + GameSetStatDB.BIDDER1 + "), "	
				+ "SUM(" + GameSetStatDB.BIDDER2 + "), "	
				+ "SUM(" + GameSetStatDB.BIDDER3 + "), "	
				+ "SUM(" + GameSetStatDB.FINAL_BIDDER0 + "), "	
				+ "SUM(" + GameSetStatDB.FINAL_BIDDER1 + "), "	
				+ "SUM(" + GameSetStatDB.FINAL_BIDDER2 + "), "	
				+ "SUM(" + GameSetStatDB.FINAL_BIDDER3 + "), "	
				+ "SUM(" + GameSetStatDB.WONS0 + "), "	
				+ "SUM(" + GameSetStatDB.WONS1 + "), "	
				+ "SUM(" + GameSetStatDB.IN_GAME_POINTS0 + "), "	
				+ "SUM(" + GameSetStatDB.IN_GAME_POINTS1 + "), "	
				+ "SUM(" + GameSetStatDB.IN_GAME_POINTS2 + "), "	
				+ "SUM(" + GameSetStatDB.IN_GAME_POINTS3 + "), "	
				+ "SUM(" + GameSetStatDB.SUCCESSFUL_BIDDER0 + "), "	
				+ "SUM(" + GameSetStatDB.SUCCESSFUL_BIDDER1 + "), "	
				+ "SUM(" + GameSetStatDB.SUCCESSFUL_BIDDER2 + "), "	
				+ "SUM(" + GameSetStatDB.SUCCESSFUL_BIDDER3 + "), "	
				+ "SUM(" + GameSetStatDB.BID_AND_MISS0 + "), "	
				+ "SUM(" + GameSetStatDB.BID_AND_MISS1 + "), "	
				+ "SUM(" + GameSetStatDB.BID_AND_MISS2 + "), "	
				+ "SUM(" + GameSetStatDB.BID_AND_MISS3 + "), "	
				+ "SUM(" + GameSetStatDB.IN_MY_PARTNER_I_TRUST0 + "), "	
				+ "SUM(" + GameSetStatDB.IN_MY_PARTNER_I_TRUST1 + "), "	
				+ "SUM(" + GameSetStatDB.IN_MY_PARTNER_I_TRUST2 + "), "	
				+ "SUM(" + GameSetStatDB.IN_MY_PARTNER_I_TRUST3 + "), "	
				+ "SUM(" + GameSetStatDB.I_AM_CONFIDENT0 + "), "	
				+ "SUM(" + GameSetStatDB.I_AM_CONFIDENT1 + "), "	
				+ "SUM(" + GameSetStatDB.I_AM_CONFIDENT2 + "), "	
				+ "SUM(" + GameSetStatDB.I_AM_CONFIDENT3 + ")"

				+ "," + "SUM(" + GameSetStatDB.COINCHES_AND_WIN0 + ")"	
				+ "," + "SUM(" + GameSetStatDB.COINCHES_AND_WIN1 + ")"	
				+ "," + "SUM(" + GameSetStatDB.COINCHES_AND_WIN2 + ")"	
				+ "," + "SUM(" + GameSetStatDB.COINCHES_AND_WIN3 + ")"	
				+ "," + "SUM(" + GameSetStatDB.SURCOINCHES_AND_WIN0 + ")"	
				+ "," + "SUM(" + GameSetStatDB.SURCOINCHES_AND_WIN1 + ")"	
				+ "," + "SUM(" + GameSetStatDB.SURCOINCHES_AND_WIN2 + ")"	
				+ "," + "SUM(" + GameSetStatDB.SURCOINCHES_AND_WIN3 + ")"	

				+ "," + "SUM(" + GameSetStatDB.GENERALES0 + ")"	
				+ "," + "SUM(" + GameSetStatDB.GENERALES1 + ")"	
				+ "," + "SUM(" + GameSetStatDB.GENERALES2 + ")"	
				+ "," + "SUM(" + GameSetStatDB.GENERALES3 + ")"	


				+ " FROM " + (limit==null?GameSetStatDB.TN:"(SELECT * FROM " + GameSetStatDB.TN + " ORDER BY " + GameSetStatDB._ID + " DESC LIMIT " + limit + ") t1"), null);

		// Positions in the SELECT list fix these indexes: 0 is COUNT, 1 is the win total, and the
		// rest follow the query order, which puts inMyPartnerITrust and iAmConfident at 40 to 47,
		// before coinchesAndWin at 48, unlike the table's own column order. A new counter must go
		// into the query and into this block at the same position.
		if (cursor.moveToFirst()) {
			// When no rows are selected, COUNT is 0 while every SUM is SQL NULL.
			int count = cursor.getInt(0);

			// The victory sum is the number of winning sets and the rest of count are losses: 10
			// rows with 6 victories give 6 and 4.
			gameSetStat.wonFullGame[0] = cursor.getInt(1);
			gameSetStat.wonFullGame[1] = count - gameSetStat.wonFullGame[0];
			// singleGameCount becomes the total number of single games across all chosen sets, not
			// a per-set value.
			gameSetStat.singleGameCount = cursor.getInt(2);
			gameSetStat.noBidderCount = cursor.getInt(3);

			gameSetStat.bids[0] = cursor.getInt(4);
			gameSetStat.bids[1] = cursor.getInt(5);
			gameSetStat.bids[2] = cursor.getInt(6);
			gameSetStat.bids[3] = cursor.getInt(7);
			gameSetStat.coinches[0] = cursor.getInt(8);
			gameSetStat.coinches[1] = cursor.getInt(9);
			gameSetStat.coinches[2] = cursor.getInt(10);
			gameSetStat.coinches[3] = cursor.getInt(11);
			gameSetStat.surcoinches[0] = cursor.getInt(12);
			gameSetStat.surcoinches[1] = cursor.getInt(13);
			gameSetStat.surcoinches[2] = cursor.getInt(14);
			gameSetStat.surcoinches[3] = cursor.getInt(15);
			gameSetStat.singleGamePoints[0] = cursor.getInt(16);
			gameSetStat.singleGamePoints[1] = cursor.getInt(17);
			gameSetStat.bidder[0] = cursor.getInt(18);
			gameSetStat.bidder[1] = cursor.getInt(19);
			gameSetStat.bidder[2] = cursor.getInt(20);
			gameSetStat.bidder[3] = cursor.getInt(21);
			gameSetStat.finalBidder[0] = cursor.getInt(22);
			gameSetStat.finalBidder[1] = cursor.getInt(23);
			gameSetStat.finalBidder[2] = cursor.getInt(24);
			gameSetStat.finalBidder[3] = cursor.getInt(25);
			gameSetStat.wonSingleGame[0] = cursor.getInt(26);
			gameSetStat.wonSingleGame[1] = cursor.getInt(27);
			gameSetStat.inGamePoints[0] = cursor.getInt(28);
			gameSetStat.inGamePoints[1] = cursor.getInt(29);
			gameSetStat.inGamePoints[2] = cursor.getInt(30);
			gameSetStat.inGamePoints[3] = cursor.getInt(31);
			gameSetStat.successfulBidder[0] = cursor.getInt(32);
			gameSetStat.successfulBidder[1] = cursor.getInt(33);
			gameSetStat.successfulBidder[2] = cursor.getInt(34);
			gameSetStat.successfulBidder[3] = cursor.getInt(35);
			gameSetStat.bidAndMiss[0] = cursor.getInt(36);
			gameSetStat.bidAndMiss[1] = cursor.getInt(37);
			gameSetStat.bidAndMiss[2] = cursor.getInt(38);
			gameSetStat.bidAndMiss[3] = cursor.getInt(39);

			gameSetStat.inMyPartnerITrust[0] = cursor.getInt(40);
			gameSetStat.inMyPartnerITrust[1] = cursor.getInt(41);
			gameSetStat.inMyPartnerITrust[2] = cursor.getInt(42);
			gameSetStat.inMyPartnerITrust[3] = cursor.getInt(43);
			gameSetStat.iAmConfident[0] = cursor.getInt(44);
			gameSetStat.iAmConfident[1] = cursor.getInt(45);
			gameSetStat.iAmConfident[2] = cursor.getInt(46);
			gameSetStat.iAmConfident[3] = cursor.getInt(47);
			gameSetStat.coinchesAndWin[0] = cursor.getInt(48);
			gameSetStat.coinchesAndWin[1] = cursor.getInt(49);
			gameSetStat.coinchesAndWin[2] = cursor.getInt(50);
			gameSetStat.coinchesAndWin[3] = cursor.getInt(51);
			gameSetStat.surcoinchesAndWin[0] = cursor.getInt(52);
			gameSetStat.surcoinchesAndWin[1] = cursor.getInt(53);
			gameSetStat.surcoinchesAndWin[2] = cursor.getInt(54);
			gameSetStat.surcoinchesAndWin[3] = cursor.getInt(55);
			gameSetStat.generales[0] = cursor.getInt(56);
			gameSetStat.generales[1] = cursor.getInt(57);
			gameSetStat.generales[2] = cursor.getInt(58);
			gameSetStat.generales[3] = cursor.getInt(59);
		}

		cursor.close();
		
		// A new object is built on every call; any GameSetStat fields this query does not cover
		// keep the values its constructor gives them.
		return gameSetStat;
	}
	
}
