/*
 * Asks the player to share or rate the app and records the choice through the activity. It cannot
 * be cancelled, so it closes only through the rate, don't-ask or later buttons. The share button
 * is hidden when noShare is set; otherwise it calls shareApp and rateNextTime and leaves the
 * dialog open.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;

public class PleaseShareDialog extends Dialog {

	PleaseShareDialog(final BeloteActivity context, boolean noShare) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_rate);
		setCancelable(false);
		getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_dark);
		if ( noShare ) {
			findViewById(R.id.bPleaseShareApplication).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bPleaseShareApplication).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.shareApp();
					context.rateNextTime();
				}
			});
		}
		findViewById(R.id.bPleaseRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the store page for this package, then stops further prompts the same way
				// the don't-ask button does.
				context.goToMarket(context.getPackageName());
				context.dontAskToRate();
				dismiss();
			}
		});
		findViewById(R.id.bPleaseDontAsk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.dontAskToRate();
				dismiss();
			}
		});
		findViewById(R.id.bPleaseLater).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}
}
