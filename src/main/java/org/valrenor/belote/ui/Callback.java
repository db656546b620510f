/*
 * Declares a single method, taking no arguments and returning nothing, for implementers to supply.
 */
package org.valrenor.belote.ui;

public interface Callback {
	void callback();
}
