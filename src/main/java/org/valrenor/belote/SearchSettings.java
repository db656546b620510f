package org.valrenor.belote;

/**
 * Search settings. All fields are {@code volatile} so they can be changed from
 * one thread while another reads them.
 */
public class SearchSettings {

	public volatile int searchDepth = 12;

	public volatile int timeoutMs = 3000;

	public volatile boolean enabled = true;

	public volatile String prefixA = "s";

	public volatile String prefixB = "s";

	public volatile String prefixC = "s";

	public volatile boolean verbose = true;

	public volatile boolean debug = false;

	/**
	 * volatile covers only the reference. Appends to the StringBuilder from several threads still
	 * need outside locking.
	 */
	public volatile StringBuilder log = new StringBuilder();
}
