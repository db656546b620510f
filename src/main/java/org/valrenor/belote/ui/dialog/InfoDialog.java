/*
 * Shows a dark rounded alert with a title, a white message and the info icon, closed through a
 * single neutral OK button; touches outside the window do not close it.
 */
package org.valrenor.belote.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import org.valrenor.belote.ui.R;

public class InfoDialog extends AlertDialog {

	public InfoDialog(Context context, String title, String text) {
		super(context);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_dark);

		setTitle(title);

		TextView view = new TextView(getContext());
		view.setPadding(0, 20, 0, 0);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		setView(view);

		// The listener is empty because an AlertDialog button already dismisses the dialog after
		// its click.
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(android.R.string.ok),
				  new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
					  }
				  });

		setIcon(android.R.drawable.ic_dialog_info);
	}

}
