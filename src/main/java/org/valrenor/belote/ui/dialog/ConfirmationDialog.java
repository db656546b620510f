/*
 * Shows a yes/no alert with a title and a white message on a dark rounded background; yes runs the
 * caller's listener, no only closes. Touches outside do not close it, so the user must choose.
 */
package org.valrenor.belote.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import org.valrenor.belote.ui.R;

public class ConfirmationDialog extends AlertDialog {

	
	ConfirmationDialog(final Context ctx, String title, String msg, OnClickListener action) {
		super(ctx);

        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_dark);
        
	    setTitle(title);
	    TextView ti = new TextView(this.getContext());
	    ti.setPadding(0, 20, 0, 0);
	    ti.setText(msg);
	    ti.setTextColor(Color.WHITE);
	    this.setView(ti);
	    setButton(BUTTON_POSITIVE, ctx.getString(android.R.string.yes), action);
	    // The empty listener still gives a no button; AlertDialog dismisses itself after either
	    // press.
	    setButton(BUTTON_NEGATIVE, ctx.getString(android.R.string.no), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    setIcon(android.R.drawable.ic_dialog_info);
	}


}
