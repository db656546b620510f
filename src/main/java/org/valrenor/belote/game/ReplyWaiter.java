/*
 * Acts as a player whose answers come from another thread: each decision method blocks on one
 * shared reply slot until a setter fills it and calls notifyAll. Waits time out every second so a
 * stopped GameLoop is noticed, and StoppedException is then thrown instead of a result. Taking a
 * reply empties the slot, so every request needs a fresh answer.
 */
package org.valrenor.belote.game;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Bid;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.GameSet;
import org.valrenor.belote.player.AbstractPlayer;
import org.valrenor.belote.player.Choice;

class ReplyWaiter extends AbstractPlayer {
    /**
     * Holds at most one pending answer of any kind, and also serves as the monitor for waiting and
     * notifying.
     */
    final AtomicReference<Object> reply = new AtomicReference<Object>();
    private GameLoop owner;
    
    ReplyWaiter(GameLoop owner) {
        this.owner = owner;
    }
    
    @Override
    public List<Annonce> findAnnonces(Game game) {
        synchronized (reply) {
            // The loop guards against spurious wakeups; the one-second timeout lets the stop flag
            // be rechecked even if no setter ever notifies.
            while (reply.get()==null && !owner.isStopped()) {
                try {
                    reply.wait(1000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // A stop takes precedence even if a reply arrived at the same moment.
            if (owner.isStopped()) throw new StoppedException();
            return (List) reply.getAndSet(null);
        }
    }

    @Override
    public Bid bid(Game game, GameSet set, boolean announces) {
        synchronized (reply) {
            while (reply.get()==null && !owner.isStopped()) {
                try {
                    reply.wait(1000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (owner.isStopped()) throw new StoppedException();
            return (Bid) reply.getAndSet(null);
        }
    }

    @Override
    public Card choose(Game game, int legalMoves, Choice choice) {
        synchronized (reply) {
            while (reply.get()==null && !owner.isStopped()) {
                try {
                    reply.wait(1000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (owner.isStopped()) throw new StoppedException();
            return (Card) reply.getAndSet(null);
        }
    }

    /**
     * Discards a reply that no method has taken, so a later request cannot pick it up.
     */
    void clearReply() {
        synchronized (reply) {
            reply.set(null);
        }
    }
    
    void setAnnonces(List<Annonce> annonces) {
        
        synchronized (reply) {
            reply.set(annonces);
            reply.notifyAll();
        }
    }
    
    void setBid(Bid bid) {
        synchronized (reply) {
            reply.set(bid);
            reply.notifyAll();
        }
    }
    
    void setCard(Card card) {
        synchronized (reply) {
            reply.set(card);
            reply.notifyAll();
        }
    }
}
