package org.valrenor.belote;

/**
 * Search settings. All fields are {@code volatile} so they can be changed from
 * one thread while another reads them.
 */
public class SearchSettings {

	public volatile int gameCount = 12;

	public volatile int pointLimit = 3000;

	public volatile boolean pointsMode = true;

	public volatile String player1Level = "s";

	public volatile String player2Level = "s";

	public volatile String player3Level = "s";

	public volatile boolean verbose = true;

	public volatile boolean reportBadMoves = false;

	/**
	 * volatile covers only the reference. Appends to the StringBuilder from several threads still
	 * need outside locking.
	 */
	public volatile StringBuilder rules = new StringBuilder();
}
