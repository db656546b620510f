/*
 * Shows the bids so far and lets the human player, id 0 in every Bid made here, bid a suit and
 * amount, coinche the best bid, or pass. The minimum comes from the current best bid, the seek bar
 * and plus/minus buttons move currentAmount in steps of 10, and each choice hands a Bid to
 * GameLoop.provideBid and closes the dialog. Suit and amount controls are disabled once the best
 * bid is coinched, surcoinched or capot.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.valrenor.belote.Bid;
import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class BidDialog extends Dialog {
	
	private final int newMinimum;
	private int currentAmount;
    private final Bid currentBestBid;
	private final BeloteActivity beloteActivity;
	private GameLoop gm;

    public BidDialog(final BeloteActivity beloteActivity, GameLoop gm) {
        super(beloteActivity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.beloteActivity = beloteActivity;
    	this.gm = gm;
    	// The lowest amount is 80 with no bid yet, otherwise 10 above the best bid, capped at
    	// Bid.CAPOT; a best bid of 120 gives 130.
    	newMinimum = Math.min(Bid.CAPOT, gm.currentGame().bestBid() == null ? 80 : gm.currentGame().bestBid().getBidAmount() + 10);
    	currentAmount = newMinimum;
        this.currentBestBid = gm.currentGame().bestBid();
        setContentView(R.layout.bid);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);
        

		TextView bidHistory = (TextView) findViewById(R.id.bidHistory);
		bidHistory.setText(Utils.getSpannableString(beloteActivity, BeloteDescriptions.describeBids(gm.currentGame())));

		final TextView bidTxt = (TextView) findViewById(R.id.bidTxt);
		bidTxt.setText(currentAmountTxt());
		final SeekBar bidAmount = (SeekBar) findViewById(R.id.bidAmount);
		// Progress counts from 80, so an amount of 130 sets progress 50; the listener is not
		// attached yet, so this does not change currentAmount.
		bidAmount.setProgress(currentAmount - 80);
		
        findViewById(R.id.bPass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPass();
			}
		});

        // Coinche needs an existing bid that is not from player 2 and not already surcoinched; a
        // coinched bid can still be answered, which onCoinche turns into a surcoinche.
        final boolean canCoinche = currentBestBid != null && currentBestBid.playerId != 2 && !currentBestBid.isSurCoinche();
        // A new suit bid needs no best bid yet, or one that is neither coinched, surcoinched nor
        // capot and still below Bid.CAPOT.
        boolean canBid = currentBestBid == null || !currentBestBid.isCoinche() && !currentBestBid.isSurCoinche() && !currentBestBid.isCapot() && currentBestBid.getAmount() < Bid.CAPOT;
        if (canBid) {
        	findViewById(R.id.bClub).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BidDialog.this.onClick('c');
    			}
    		});
        	findViewById(R.id.bDiamond).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BidDialog.this.onClick('d');
    			}
    		});
        	findViewById(R.id.bHeart).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BidDialog.this.onClick('h');
    			}
    		});
        	findViewById(R.id.bSpade).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BidDialog.this.onClick('s');
    			}
    		});
           	
        	final SeekBar seekBar = (SeekBar)findViewById(R.id.bidAmount); 
        	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setCurrentAmount(progress);
					bidTxt.setText(currentAmountTxt());
				}
			});
        	
			findViewById(R.id.bBidMinus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting progress fires onProgressChanged, which recomputes the amount: 130
					// gives progress 40 and amount 120, then raised to newMinimum if that is
					// higher.
					seekBar.setProgress(currentAmount-90);
				}
			});
			findViewById(R.id.bBidPlus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Progress one step up: 130 gives 60 and an amount of 140, capped at
					// Bid.CAPOT.
					seekBar.setProgress(currentAmount-70);
				}
			});
        } else {
        	findViewById(R.id.bClub).setEnabled(false);
        	findViewById(R.id.bDiamond).setEnabled(false);
        	findViewById(R.id.bHeart).setEnabled(false);
        	findViewById(R.id.bSpade).setEnabled(false);
        	findViewById(R.id.bidAmount).setEnabled(false);
			findViewById(R.id.bBidMinus).setEnabled(false);
			findViewById(R.id.bBidPlus).setEnabled(false);
			
        	// setDisabled also fades the suit buttons' text so they look inactive.
        	setDisabled(R.id.bClub);
        	setDisabled(R.id.bDiamond);
        	setDisabled(R.id.bHeart);
        	setDisabled(R.id.bSpade);
        }
        View lineCoinche = findViewById(R.id.bCoinche);
        if (canCoinche) {
			lineCoinche.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCoinche();
				}
			});
        } else {
        	lineCoinche.setEnabled(false);
        }
        // give the layout more width so that it covers most of the screen width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private String currentAmountTxt() {
    	// Below 80 shows nothing, 80 up to below Bid.CAPOT shows the number, and Bid.CAPOT shows
    	// capot.
    	return currentAmount >= 80 ? (currentAmount < Bid.CAPOT ? "" + currentAmount : "capot") : "";
    }
    
    private void onClick(char suit) {
    	// An amount of Bid.CAPOT makes a capot bid in the chosen suit; any other amount is an
    	// ordinary bid for player 0.
    	Bid bid = currentAmount == Bid.CAPOT ? Bid.createCapot(0, suit, -1) : new Bid(0, currentAmount, suit);
		gm.provideBid(bid);
        dismiss();
	}
    private void onCoinche() {
    	boolean surCoinche = currentBestBid.isCoinche();
		gm.provideBid(new Bid(0, currentBestBid, surCoinche ? Bid.SpecialBid.SURCOINCHE : Bid.SpecialBid.COINCHE));
        dismiss();
	}
    private void onPass() {
    	gm.provideBid(new Bid(0, null, Bid.SpecialBid.PASS));
        dismiss();
	}

	private void setCurrentAmount(int progress) {
        // Progress is rounded down to a multiple of 10 and offset by 80, then kept between
        // newMinimum and Bid.CAPOT: progress 47 gives 120, and with newMinimum 130 it becomes 130.
        this.currentAmount = 80 + (progress / 10) * 10;
        if (currentAmount < newMinimum) {
        	currentAmount = newMinimum;
        } 
        currentAmount = currentAmount > Bid.CAPOT ? Bid.CAPOT : currentAmount;
	}

    private void setDisabled(int id) {
    	Button bc = (Button)findViewById(id);
    	bc.setTextColor(bc.getTextColors().withAlpha(30));
    }
}
