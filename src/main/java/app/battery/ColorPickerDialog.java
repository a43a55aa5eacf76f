/*
 * Shows a ColorPickerView inside a titleless dialog layout. It passes the initial color through,
 * and the view reports picks to an OwnerCallback built around this dialog.
 */
package app.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import it.brivivik.android.batteryace.R;

public final class ColorPickerDialog extends Dialog {
	public final ColorListener listener;
	public final int initialColor;

	public ColorPickerDialog(final Context context, final ColorChosenListener listener, final int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		final OwnerCallback pickListener = new OwnerCallback(6, this);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mydialog);
		((ViewGroup)this.findViewById(R.id.dialogcontainer)).addView(new ColorPickerView(this.getContext(), pickListener, this.initialColor));
		this.setTitle("Pick Color");
	}
}
