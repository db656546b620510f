/*
 * Unchecked signal thrown by waiting players once their game loop stops.
 */
package org.valrenor.belote.game;

class StoppedException extends RuntimeException {}
