/*
 * Drives the belote game table on screen by reacting to game-loop events (bids, annonces, card
 * plays, trick ends) with messages, dialogs and card animations, then acknowledging each event by
 * reporting its sequence number back to the loop, usually after a delay so the player can read
 * what happened. Listener callbacks that need the UI thread go through the activity or the view's
 * handler; when the view has no handler, most of them report the sequence at once so the loop is
 * not left waiting. The draw method paints the trick in progress, the previous trick with leader
 * and winner arrows, scores and the contract, using seat positions computed in surfaceChanged.
 * Seat 0's card choice arrives by touch and is accepted only while the cardRequested flag, set by
 * the loop's request, is still up.
 */
package org.valrenor.belote.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout.Alignment;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Bid;
import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.game.BidListener;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.game.RoundListener;
import org.valrenor.belote.ui.dialog.BidDialog;
import org.valrenor.belote.ui.dialog.BidRecapDialog;
import org.valrenor.belote.ui.dialog.GameStartDialog;
import org.valrenor.belote.ui.dialog.ShowAnnonceDialog;
import org.valrenor.belote.ui.stats.StatDbHelper;

public class GameTableView extends DeckView implements SurfaceHolder.Callback2, OnTouchListener, RoundListener, BidListener {

	/**
	 * Top-left corner of a card played to the board, indexed by seat and then x (0) or y (1); it
	 * stays all zeros until surfaceChanged has run.
	 */
	private final int[][] playedPosition = new int[4][2];
	/**
	 * The one animation in flight, set by listener callbacks and read by draw and handler posts;
	 * drawing skips the cards it is moving so they are not painted twice.
	 */
	private volatile MyMovableDrawable cardBeingPlayed = null;
	private final Paint scorePaint = new Paint();
	private final TextPaint contractPaint = new TextPaint();
	
	/**
	 * Raised when the loop asks seat 0 for a card; onTouch clears it with getAndSet, so at most
	 * one card is provided per request even if taps come quickly.
	 */
	private final AtomicBoolean cardRequested = new AtomicBoolean(false);
	
	/**
	 * Delays in milliseconds as passed to postDelayed: 1400 after a full message and 800 after a
	 * short one, between tricks, and for a pass.
	 */
	public static final int delayAfterMessage = 1400;
	public static final int delayAfterSimpleMessage = delayAfterMessage - 600;
    private static final int basicDelay = 150;
    private static final int delayBetweenRounds = delayAfterSimpleMessage;

	GameTableView(BeloteActivity context, GameLoop gm) {
		super(context, gm);
		setOnTouchListener(this);
		gm.addRoundListener(this);
		gm.addBidListener(this);
	}
	
	/**
	 * Only the first annonce is used: its full multi-line description if it is marked described,
	 * otherwise just its kind.
	 */
	private String annonceMsgWhenBeaten(Game game, List<Annonce> annonces) {
		Annonce annonce = annonces.get(0);
		if (annonce.described) {
			return BeloteDescriptions.describeAnnonceMultiline(game.trump(), annonce, true);
		} else {
			return BeloteDescriptions.annonceKind(annonce, true);
		}
	}
	
	/**
	 * With more than one annonce a copy is sorted, so the caller's list keeps its order; each
	 * annonce then becomes its own "H:" line from its saved string.
	 */
	private String annonceMsgWhenWon(Game game, List<Annonce> annonces) {
		List<Annonce> allAnnonces;
		if (annonces.size() > 1) {
			allAnnonces = new ArrayList<Annonce>(annonces.size());
			allAnnonces.addAll(annonces);
			Collections.sort(allAnnonces, new Annonce.FullyBetterComparator(game.trump()));
		} else {
			allAnnonces = annonces;
		}
		StringBuilder msg = new StringBuilder();
		boolean first = true;
		for (Annonce annonce : allAnnonces) {
			if (!first) {
				msg.append("\n");
			} else {
				first = false;
			}
			msg.append("H:").append(annonce.saveAsString());
		}
		return msg.toString();
	}
	
	/**
	 * The action waits on the view's handler and then runs on the UI thread; with no handler it is
	 * dropped without notice.
	 */
	private void doLaterInUI(int msec, Runnable action) {
		Handler h = getHandler();
		if (h!= null) {
			h.postDelayed(new Runnable() {
				public void run() {
					context.runOnUiThread(action);
				}
			}, msec);
		}
	}
	/**
	 * Reports the sequence after the delay, clearing messages first when asked; with no handler it
	 * reports right away and clears nothing, so the loop can go on.
	 */
	public void ackLater(final GameLoop gm, final int delay, final long sequence, final boolean clearMsg) {
		Handler h = getHandler();
		if (h == null) {
			gm.reportSequence(sequence);
		} else {
			h.postDelayed(new Runnable() {
				public void run() {
					context.runOnUiThread(new Runnable() {
						public void run() {
							clearMsgs(clearMsg);
						}
					});
					gm.reportSequence(sequence);
				}
			}, delay);
		}
	}

	@Override
	public void annonceResolution(GameLoop gm, int playerId, boolean ok, List<Annonce> annonces, final long sequence) {
		clearMsgs(false);
		// A first annonce marked shown gets the winner's full list; otherwise the beaten annonce's
		// description, and the message stays up for 2800 ms.
		if (ok && annonces != null && !annonces.isEmpty()) {
			Game game = this.gm.currentGame();
			String msg = annonces.get(0).shown ? annonceMsgWhenWon(game, annonces) : annonceMsgWhenBeaten(game, annonces) ;
			setMsg(playerId, msg, null, true);
			ackLater(gm, delayAfterMessage * 2, sequence, true);
		} else {
			// acknowledge immediately
			gm.reportSequence(sequence);
		}
	}

	@Override
	public void bidMade(final GameLoop gm, final Bid bid, boolean roundEnds, final long sequence) {
		setMsg(bid.playerId, BeloteDescriptions.describeBid(bid), null, true);
		// A pass or seat 0's own bid needs less reading time: 800 ms instead of 1400.
		int delay = bid.isPass() || bid.playerId == 0 ? delayAfterSimpleMessage : delayAfterMessage;
        if (! roundEnds) {
        	ackLater(gm, delay, sequence, true);
        } else {
        	// The bid history is captured now, before the delay, and the game is saved once
        	// bidding is over.
        	final String bidHistory = BeloteDescriptions.describeBids(this.gm.currentGame());
        	context.serialize(gm);
        	// As in ackLater, a view with no handler drops the recap, so the sequence is reported
        	// at once and the loop never waits on a detached view.
        	if (getHandler() == null) {
        		gm.reportSequence(sequence);
        	}
        	doLaterInUI(delay, new Runnable() {
    			public void run() {
    				clearMsgs(true);
    				// The sequence is reported only when the recap is dismissed; if the activity
    				// is finishing or the loop is stopped, the dialog is not shown and no report
    				// comes from here.
    				final BidRecapDialog dialog = new BidRecapDialog(context, GameTableView.this.gm, bidHistory);
    				dialog.setOnDismissListener(new OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							gm.reportSequence(sequence);
						}
					});
    				if (!context.isFinishing() && !gm.isStopped()) {
    					dialog.show();
    				}
    			}
    		});
        }
	}

	@Override
	public void bidRequested(final GameLoop gm, final int playerId, final long sequence) {
		// The sequence is reported before the dialog opens, so acknowledging does not wait on the
		// user; the chosen bid reaches the loop through the dialog.
		this.gm.cancelPendingInput();
		gm.reportSequence(sequence);
		if (playerId == 0) {
    		context.runOnUiThread(new Runnable() {
    			public void run() {
    				final BidDialog dialog = new BidDialog(context, GameTableView.this.gm);
    				if (!context.isFinishing() && !gm.isStopped()) {
    					dialog.show();
    				}
    			}
    		});
		}
	}

	@Override
	public void cardPlayed(final GameLoop gm, final int round, final int playerId, final Card card, final long sequence, final long sequence2) {
		// Each of seat 0's own plays saves the game.
		if (playerId == 0) {
			context.serialize(gm);
		}
		int delay = basicDelay;
		String msg = null;
        if (card.suit == this.gm.currentGame().trump() && (card.name == 'Q' || card.name == 'K')) {
        	if (this.gm.currentGame().belote(playerId)) {
        		// the other card of the pair still in hand means this is the first one
        		msg = Card.get("" + card.suit + (card.name == 'Q' ? 'K' : 'Q')).in(this.gm.currentGame().hand(playerId)) ? "Belote!" : "Rebelote!";
        		// A belote message stretches the acknowledgement delay from 150 to 800 ms.
        		delay = delayAfterSimpleMessage;
        	}
        }
		// Finds the played card's hand slot by identity and empties it; the slot is needed only
		// for seat 0's start position.
		int index = -1;
		for (int i = 0; i < 8; i++) {
			if (shownCards[i] == card) {
				shownCards[i] = null;
				index = i;
				break;
			}
		}
		final int x = playedPosition[playerId][0];
		final int y = playedPosition[playerId][1];
		final Drawable drawable = CardDeck.getDrawable(card, getContext());
		final Callback redraw = new Callback() {
			@Override
			public void callback() {
				draw(getHolder(), round);
			}
		};
		final int delay2 = delay;
		final String msg2 = msg;
		// When the animation ends it clears the shared animation, acknowledges with the second
		// sequence and only then shows any belote message, so the card lands before the text.
		final Callback onFinished = new Callback() {
			@Override
			public void callback() {
				cardBeingPlayed = null;
				ackLater(gm, delay2, sequence2, false);
				if (msg2 != null) {
					setMsg(playerId, msg2, null, false);
				}
				draw(getHolder(), round);
			}
		};
		// animate the played card onto the board
		if (playerId == 0) {
			// Seat 0's card starts at its hand slot, with the hand size and the slot's rotation,
			// and is given the board position, board size and a rotation of 0 as its target.
			drawable.setBounds(positions[index][0], positions[index][1], positions[index][0] + cardWidth(CardState.HAND), positions[index][1] + cardHeight(CardState.HAND));
			cardBeingPlayed = new RotableMovableDrawable(getContext(), redraw, onFinished, drawable, 
					card, positions[index][2],
					x, y, 0,
					cardWidth(CardState.BOARD), cardHeight(CardState.BOARD),
					0,
					delayAfterSimpleMessage / 8);
		} else {
			// Seat 1 starts one card width past the right edge and seat 3 one card width left of
			// the screen, each moving to x; seat 2 starts one card height above the top and moves
			// to y.
			drawable.setBounds(x, y, cardWidth(CardState.BOARD)+x, cardHeight(CardState.BOARD)+y);
			cardBeingPlayed = (playerId == 1 || playerId == 3 ?
					new TranslatableDrawable(getContext(), redraw, onFinished, 
							drawable,
							card,
							playerId == 1 ? this.width + cardWidth(CardState.BOARD) : -cardWidth(CardState.BOARD), x, false) :
					new TranslatableDrawable(getContext(), redraw, onFinished, 
							drawable,
							card,
							-cardHeight(CardState.BOARD), y, true));
		}
		// With no handler nothing animates and the play is acknowledged straight away.
		Handler handler = getHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					cardBeingPlayed.start(100);
				}
			});
		} else {
			cardBeingPlayed = null;
			gm.reportSequence(sequence2);
		}
		
	}

	@Override
	public void cardRequested(GameLoop gm, int playerId, long sequence) {
		this.gm.cancelPendingInput();
	    gm.reportSequence(sequence);
		if (playerId == 0) {
			cardRequested.set(true);
	    }
	}

	@Override
	protected void draw(SurfaceHolder holder, int round, Canvas canvas) {
		// Board cards of the current trick are painted before the base class draws, so its drawing
		// lands over them; round 8 means all tricks are done and there is no board row to read.
		for (int p = 0; p < 4 && round < 8; p++) {
			Card c = gm.currentGame().rounds[round][p];
			if (c != null && (cardBeingPlayed == null || ! cardBeingPlayed.isInAnimation(c))) {
				Drawable d = CardDeck.getDrawable(c, getContext());
				d.setBounds(playedPosition[p][0], playedPosition[p][1], playedPosition[p][0] + cardWidth(CardState.BOARD), playedPosition[p][1] + cardHeight(CardState.BOARD));
				d.draw(canvas);
			}
		}
		super.draw(holder, round, canvas);
		int w = cardWidth(CardState.LAST);
		int h = cardHeight(CardState.LAST);
	    // The previous trick is a strip of four small cards in the top-left corner, seat p at x =
	    // p*(w+1); with w = 40, seat 2 spans 82 to 122.
	    if (round > 0 && round < 8) {
	    	for (int p = 0; p < 4; p++) {
				Card c = gm.currentGame().rounds[round-1][p];
	    		if (cardBeingPlayed == null || ! cardBeingPlayed.isInAnimation(c)) {
	    			Drawable d = CardDeck.getDrawable(c, getContext());
	    			d.setBounds(p * (w + 1), 0, p * (w + 1) + w, h);
	    			d.draw(canvas);
	    		}
	    	}
			Game game = gm.currentGame();
			// The leader of the previous trick is the winner of the trick before it, or the deal's
			// first player when only one trick is finished.
			int previousLeader = round > 1 ? game.winners[round - 2] : game.initialFirstPlayer();
			int winner = gm.currentGame().winners[round - 1];
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down);
			float ratio = 0.75f;
			// The winner's arrow uses the top half of the bitmap in the lowest fifth of the strip;
			// the leader's arrow, below, uses the whole bitmap from 20% above the strip top to 30%
			// of its height.
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()/2), new Rect((int)(winner * w + w * 0.25f), (int)(h - h * 0.20f), (int)(winner * w + w * ratio), h), null);
			BitmapDrawable arrow = new BitmapDrawable(getResources(), bmp);
			arrow.setBounds((int)(previousLeader * w + w * 0.25f), (int)(-h * 0.20f), (int)(previousLeader * w + w * ratio), (int)(h * 0.30f));
			arrow.draw(canvas);
	    }
	    // Before the first trick the strip area names who starts; while no trump is chosen, the
	    // right side shows both teams' set scores and the goal.
	    if (round == 0) {
	    	int leftSpace = 4 * (w + 1);
	    	canvas.drawRect(0, 0, leftSpace, h, backPaint);
	    	String firstPlayer = BeloteDescriptions.describePlayer(gm.currentGame().initialFirstPlayer()) + " commence";
			Rect bounds = new Rect();
			contractPaint.getTextBounds(firstPlayer, 0, firstPlayer.length(), bounds);
			// The baseline is the strip's middle plus half the text height, which centres the text
			// vertically.
			int x = h/2 + bounds.height()/2;
			contractPaint.setTextAlign(Align.CENTER);
			canvas.drawText(firstPlayer, 2*(w + 1), x, contractPaint);
		    if (gm.currentGame().trump() == Game.NO_TRUMP) {
				canvas.drawRect(leftSpace, 0, this.width, h, backPaint);
		    	String score = BeloteDescriptions.formatPlayerArrow(gm.getGameSet().score02, 0);
				scorePaint.getTextBounds(score, 0, score.length(), bounds);
				int y = h * 3 / 5 + bounds.height()/2;
				scorePaint.setTextAlign(Align.LEFT);
				canvas.drawText(score, leftSpace, y, scorePaint);
				score = BeloteDescriptions.formatPlayerArrow(gm.getGameSet().score13, 1);
				scorePaint.getTextBounds(score, 0, score.length(), bounds);
				x = this.width - 1;
				scorePaint.setTextAlign(Align.RIGHT);
				canvas.drawText(score, x, y, scorePaint);
				// Game count shown 1-based, so currentGameCt 0 of 5 reads "donne 1 sur 5";
				// otherwise the target score, with "s" when above 1.
				score = gm.getGameSet().targetGameCt != null ? 
						"donne " + (gm.getGameSet().currentGameCt + 1) + " sur " + gm.getGameSet().targetGameCt : 
							"partie en " + gm.getGameSet().targetScore +  " point" + (gm.getGameSet().targetScore > 1 ? "s" : "");
				contractPaint.getTextBounds(score, 0, score.length(), bounds);
				contractPaint.setTextAlign(Align.CENTER);
				x = (this.width - leftSpace) / 2 + leftSpace;
				y = h/5 + bounds.height()/2;
				canvas.drawText(score, x, y, contractPaint);
		    }
	    }
	    // The moving card is painted after everything else so it stays on top.
	    if (cardBeingPlayed != null) {
	    	cardBeingPlayed.myDraw(canvas);
	    }
	    // Once trump is set, the right side of the strip is repainted with each team's score for
	    // the deal and the best bid.
	    if (round < 8 && gm.currentGame() != null && gm.currentGame().trump() != Game.NO_TRUMP) {
			int leftSpace = 4 * (w+1);
			canvas.drawRect(leftSpace, 0, this.width, h, backPaint);
	    	String score = BeloteDescriptions.formatMiddleScore(gm.currentGame(), 0);
			Rect bounds = new Rect();
			scorePaint.getTextBounds(score, 0, score.length(), bounds);
			int x = leftSpace;
			int y = h * 3 / 5 + bounds.height()/2;
			scorePaint.setTextAlign(Align.LEFT);
			canvas.drawText(score, x, y, scorePaint);
			score = BeloteDescriptions.formatMiddleScore(gm.currentGame(), 1);
			scorePaint.getTextBounds(score, 0, score.length(), bounds);
			x = this.width - 1;
			scorePaint.setTextAlign(Align.RIGHT);
			canvas.drawText(score, x, y, scorePaint);
			String contract = BeloteDescriptions.describeBestBid(gm.currentGame());
			SpannableString contractS = Utils.getSpannableString(context, contract);
			bounds = new Rect();
			contractPaint.getTextBounds(contract, 0, contract.length(), bounds);
			contractPaint.setTextAlign(Align.LEFT);
			x = leftSpace + (this.width - leftSpace - bounds.width())/2;
			// The layout width is the contract's measured width plus one 'Z', a little slack
			// beyond the text itself.
			contractPaint.getTextBounds(contract+'Z', 0, contract.length()+1, bounds);
			int maxWidth = bounds.width();
			StaticLayout layout = new StaticLayout(contractS, contractPaint, maxWidth, Alignment.ALIGN_CENTER, 1, 0, false);
			canvas.save();
			canvas.translate(x, h/7);
			layout.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		// Seat 0 is centred horizontally near the bottom and seat 2 mirrors it vertically: with h
		// = 1000 and a 100-pixel card, seat 0 is at y = 680 and seat 2 at 1000 - 780 = 220.
		playedPosition[0][0] = (int) (w / 2 - cardWidth(CardState.BOARD) * 0.5);
		playedPosition[0][1] = (int) (h * 8 / 10 - cardHeight(CardState.BOARD) * 1.2);
		playedPosition[2][0] = playedPosition[0][0];
		playedPosition[2][1] = h - (playedPosition[0][1] + cardHeight(CardState.BOARD));
		playedPosition[3][0] = cardWidth(CardState.BOARD);
		playedPosition[3][1] = (int) (h / 2 - cardHeight(CardState.BOARD) * 0.5); 
		playedPosition[1][0] = w - cardWidth(CardState.BOARD) * 2;
		playedPosition[1][1] = playedPosition[3][1];
		// Every seat is then raised by a quarter of a hand card's height.
		int delta = cardHeight(CardState.HAND)/4;
		playedPosition[0][1] -= delta;
		playedPosition[1][1] -= delta;
		playedPosition[2][1] -= delta;
		playedPosition[3][1] -= delta;
		
		scorePaint.setColor(Color.WHITE);
		// Text sizes follow the small-card height: a third for scores and a fifth for the
		// contract.
		scorePaint.setTextSize(cardHeight(CardState.LAST) / 3);
		contractPaint.setColor(Color.WHITE);
		contractPaint.setTextSize(cardHeight(CardState.LAST) / 5);
		contractPaint.setTextAlign(Align.CENTER);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The start dialog shows the count of stored games; dismissing it reports sequence 1 to
		// the loop.
		long nbGames = StatDbHelper.countSince(context.dbHelper.getReadableDatabase(), null);
		final GameStartDialog dialog = new GameStartDialog(context, gm, nbGames);
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				gm.reportSequence(1);
			}
		});
		dialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored unless trump is chosen, seat 0 is to play and a card was requested;
		// returning true still consumes ACTION_DOWN so the matching ACTION_UP arrives.
		if (gm.currentGame() == null || gm.currentGame().trump() == Game.NO_TRUMP || gm.currentGame().currentPlayerId != 0 || !cardRequested.get()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.performClick();
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A tap in the top band right of the previous-trick strip opens the annonces.
			if (x > cardWidth(CardState.LAST) * 4 && y < cardHeight(CardState.LAST)) {
				context.openAnnonces();
				return true;
			}
			int selected = - 1;
			// Each card is tested in its own frame; taps below a card's top edge count with no
			// lower bound, and later slots override earlier ones, so the highest matching slot
			// wins.
			for (int i = 0; i < 8; i++) {
				if (shownCards[i] != null) {
					float tx = positions[i][0] + cardWidth(CardState.HAND) * 0.5f;
					float ty = positions[i][1] + cardHeight(CardState.HAND) * 0.5f;
					float angle = positions[i][2];
					// map the touch point into the rotated card's frame
					float[] point = {(int) event.getX(), (int) event.getY()};
					Matrix rotationMatrix = new Matrix();
					rotationMatrix.postTranslate(-tx, -ty);
					rotationMatrix.postRotate(-angle);
					rotationMatrix.postTranslate(tx, ty);
					rotationMatrix.mapPoints(point);
					x = (int) point[0];
					y = (int) point[1];
					if (x > tx - cardWidth(CardState.HAND) * 0.5 && x < tx + cardWidth(CardState.HAND) * 0.5 && y > ty - cardHeight(CardState.HAND) * 0.5) {
						selected = i;
					}
				}
			}
			// Illegal cards are refused here, and getAndSet lets only the first accepted tap after
			// a request reach the loop.
			if (selected > -1 && gm.currentGame().canPlay(shownCards[selected])) {
				if (cardRequested.getAndSet(false)) {
					gm.providePlay(shownCards[selected]);
				}
			}
		} 
		return true;
	}

	@Override
	public void preAnnonceMade(GameLoop gm, int playerId, List<Annonce> annonces, long sequence) {
		// No annonce gets "Pas d'annonce" for 800 ms; otherwise the first annonce's kind stays up
		// for 1400 ms.
		int delay = delayAfterSimpleMessage;
		if (annonces.isEmpty()) {
	        setMsg(playerId, "Pas d'annonce", null, true);
		} else {
	        setMsg(playerId, BeloteDescriptions.annonceKind(annonces.get(0), false), null, true);
	        delay += 600;
		}
		ackLater(gm, delay, sequence, true);
	}

	@Override
	public void preAnnonceRequested(final GameLoop gm, final int playerId, final long sequence) {
		this.gm.cancelPendingInput();
		gm.reportSequence(sequence);
		if (playerId == 0) {
		// Annonces are searched in seat 0's hand; none found means an empty list goes straight to
		// the loop without a dialog.
		final List<Annonce> found = Annonce.findAnnonce(this.gm.currentGame().hand(0), null);
			if (found.isEmpty()) {
				this.gm.provideAnnonces(found);
			} else {
				context.runOnUiThread(new Runnable() {
					public void run() {
						final ShowAnnonceDialog sad = new ShowAnnonceDialog(getContext(), cardWidth(CardState.ANNONCE), cardHeight(CardState.ANNONCE), GameTableView.this.gm.currentGame(), found);
						sad.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Whatever the user kept in the dialog becomes seat 0's annonces;
								// if the dialog is not shown, none are provided from here.
								List<Annonce> chosenAnnonces = sad.getChosenAnnonces();
								GameTableView.this.gm.provideAnnonces(chosenAnnonces);
							}
						});
						if (!context.isFinishing() && !gm.isStopped()) {
							sad.show();
						}
					}
				});
			}
		}
	}

	@Override
	public void roundEnds(final GameLoop gm, final int round, final long sequence) {
		long delay = delayBetweenRounds;
		// When seat 0 played last the pause before collecting the trick is halved, from 800 to 400
		// ms.
		if (this.gm.currentGame().lastPlayer(round) == 0) {
			delay /= 2;
		}
		Callback redraw = new Callback() {
			@Override
			public void callback() {
				// While the cards move, the finished trick's number is drawn, and draw skips the
				// cards being moved.
				draw(getHolder(), round - 1);
			}
		};
		Callback onFinished = new Callback() {
			@Override
			public void callback() {
				cardBeingPlayed = null;
				draw(getHolder(), round);
				// After collecting, the next trick's board is drawn and the event is acknowledged
				// 150 ms later.
				ackLater(gm, basicDelay, sequence, true);
			}
		};
		cardBeingPlayed = new MoveRoundCardsDrawable(getContext(), redraw, onFinished, 
				this.gm.currentGame(),
				playedPosition,
				width, height,
				cardWidth(CardState.BOARD), cardHeight(CardState.BOARD));
		Handler h = getHandler();
		if (h != null) {
			h.postDelayed(new Runnable() {
				public void run() {
					cardBeingPlayed.start(100);
				}
			}, delay);
		} else {
			// With no handler the trick is not animated and the loop is released at once.
			cardBeingPlayed = null;
			gm.reportSequence(sequence);
		}
	}
}
