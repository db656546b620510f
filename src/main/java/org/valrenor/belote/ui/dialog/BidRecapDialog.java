/*
 * Shows a given bid summary in a wide, untitled dialog that closes through its Ready button or the
 * back key. It offers no choices, only the text passed in.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class BidRecapDialog extends Dialog {
	
	private final BeloteActivity beloteActivity;

    public BidRecapDialog(final BeloteActivity beloteActivity, GameLoop gameLoop, String text) {
        super(beloteActivity);
        this.beloteActivity = beloteActivity;
        // Not cancelable, so touching outside does nothing; the back key is handled in
        // onBackPressed.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bid_recap);

        getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);
        
		TextView bidHistory = (TextView) findViewById(R.id.bidHistory);
		bidHistory.setText(Utils.getSpannableString(beloteActivity, text));

        findViewById(R.id.bReady).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        dismiss();
			}
		});

        // give the layout more width so that it covers most of the screen width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Replaces the default back handling, which ignores the key on a non-cancelable dialog, so
     * back closes this dialog and is also passed on to the activity.
     */
    @Override
    public void onBackPressed() {
    	dismiss();
        beloteActivity.onBackPressed();
    }
    
}
