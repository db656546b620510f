/*
 * Turns card images from XML drawable assets into a static table shared by all callers. The first
 * lookup that misses loads every card at once, under a lock. Any failure to load an asset becomes
 * an IllegalStateException.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.valrenor.belote.Card;

public class CardDeck {
	
	private static final Drawable[] cache = new Drawable[32];
	
	public static Drawable getDrawable(Card aCard, Context aContext) {
		// Checks the slot again inside the lock, so that concurrent first callers fill the table
		// only once.
		if( null == cache[aCard.id] ) {
			synchronized(cache) {
				if( null == cache[aCard.id] ) {
					for( Card card : Card.all32Cards ) {
						cache[card.id] = getFromAsset(card.shortName, aContext);
					}
				}
			}
		}
		return cache[aCard.id];
	}

	private static Drawable getFromAsset(String aCardName, Context aContext) {
		try (XmlResourceParser parser = aContext.getAssets().openXmlResourceParser("assets/"+aCardName.toLowerCase()+".xml")) {
			return Drawable.createFromXml(aContext.getResources(), parser);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
